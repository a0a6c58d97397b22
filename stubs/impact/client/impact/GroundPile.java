// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Tot drie items op één tegel. */
public final class GroundPile {
    Item first;
    Item second;
    Item third;

    /** Leest "id:aantal,...". */
    GroundPile(String value) {
        Item[] items = new Item[3];
        String[] entries = value.split(",");
        for (int index = 0; index < Math.min(3, entries.length); index++) {
            String[] pair = entries[index].split(":");
            items[index] = new Item(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
        }
        first = items[0];
        second = items[1];
        third = items[2];
    }
}
