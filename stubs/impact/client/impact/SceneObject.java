// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Een object in de scene; de tag draagt x (bits 0-6), y (bits 7-13) en het object-id (bits 14-28). */
public final class SceneObject {
    final long tag;

    SceneObject(int id, int x, int y) {
        tag = ((long) id << 14) | ((long) y << 7) | x;
    }
}
