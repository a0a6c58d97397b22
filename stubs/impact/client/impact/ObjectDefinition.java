// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

import java.util.HashMap;
import java.util.Map;

public final class ObjectDefinition {
    static final Map<Integer, Definition> ALL = new HashMap<>();

    private ObjectDefinition() {
    }

    /** De definitie van het object, of null als de wereld het niet kent. */
    static Definition lookup(int id) { return ALL.get(id); }
}
