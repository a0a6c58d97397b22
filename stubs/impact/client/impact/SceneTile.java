// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Een tegel: een stapel grond-items en de objecten die erop staan. */
public final class SceneTile {
    GroundPile pile;
    SceneObject[] objects = new SceneObject[0];
}
