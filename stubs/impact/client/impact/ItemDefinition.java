// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

import java.util.HashMap;
import java.util.Map;

public final class ItemDefinition {
    static final Map<Integer, Definition> ALL = new HashMap<>();

    private ItemDefinition() {
    }

    /** De definitie van het item, of null als de wereld het niet kent. */
    static Definition lookup(int id) { return ALL.get(id); }
}
