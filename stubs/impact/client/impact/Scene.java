// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** De geladen scene: tegels per plane, x en y. */
public final class Scene {
    final SceneTile[][][] tiles = new SceneTile[4][104][104];

    SceneTile tile(int plane, int x, int y) {
        if (tiles[plane][x][y] == null) tiles[plane][x][y] = new SceneTile();
        return tiles[plane][x][y];
    }
}
