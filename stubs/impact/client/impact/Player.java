// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

public final class Player extends Actor {
    final int index;
    final String name;

    Player(int index, String[] values) {
        super(Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]));
        this.index = index;
        this.name = values[0];
    }

    String name() { return name; }
}
