// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

/** Definitie van een NPC, item of object: id, naam en opties. */
public class Definition {
    final int id;
    final String name;
    final String[] actions;

    Definition(int id, String name, String actions) {
        this.id = id;
        this.name = name;
        this.actions = actions.isEmpty() ? new String[0] : actions.split(";");
    }

    /** Leest "naam,optie;optie". */
    static Definition parse(int id, String value) {
        String[] parts = value.split(",", 2);
        return new Definition(id, parts[0], parts.length > 1 ? parts[1] : "");
    }
}
