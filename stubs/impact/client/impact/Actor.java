// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Een speler of NPC: de eerste tegel van het pad is de huidige plek in de scene. */
public class Actor {
    final int[] pathX = new int[10];
    final int[] pathY = new int[10];
    final int health;
    final int maxHealth;

    Actor(int x, int y, int health, int maxHealth) {
        pathX[0] = x;
        pathY[0] = y;
        this.health = health;
        this.maxHealth = maxHealth;
    }

    int health() { return health; }
    int maxHealth() { return maxHealth; }
}
