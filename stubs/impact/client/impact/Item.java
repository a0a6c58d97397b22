// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Een item op de grond: eerst het id, dan het aantal. */
public final class Item {
    public final int id;
    public final int quantity;

    Item(int id, int quantity) {
        this.id = id;
        this.quantity = quantity;
    }
}
