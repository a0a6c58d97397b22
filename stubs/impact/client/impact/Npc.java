// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

public final class Npc extends Actor {
    final int index;
    final Definition definition;

    Npc(int index, String[] values) {
        super(Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]), Integer.parseInt(values[5]));
        this.index = index;
        this.definition = new Definition(Integer.parseInt(values[0]), values[1], values.length > 6 ? values[6] : "");
    }

    String name() { return definition.name; }
}
