// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

import java.util.Arrays;

public final class Skills {
    static String[] names = new String[0];
    static int[] real = new int[0];
    static int[] boosted = new int[0];
    static int[] experience = new int[0];

    private Skills() {
    }

    /** Voegt een vaardigheid toe uit "echt,geboost,ervaring". */
    static void add(String name, String value) {
        String[] parts = value.split(",");
        int index = names.length;
        names = Arrays.copyOf(names, index + 1);
        real = Arrays.copyOf(real, index + 1);
        boosted = Arrays.copyOf(boosted, index + 1);
        experience = Arrays.copyOf(experience, index + 1);
        names[index] = name;
        real[index] = Integer.parseInt(parts[0]);
        boosted[index] = Integer.parseInt(parts[1]);
        experience[index] = Integer.parseInt(parts[2]);
    }
}
