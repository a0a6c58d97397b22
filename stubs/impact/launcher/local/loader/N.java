// Stand-in voor de Impact-launcher (geen echte launcher): alleen wat ImpactEmbedder aanroept.
package local.loader;

import java.util.Locale;
import java.util.Map;

/** Controleert de hashes uit client-sha1.dat: elk veertig hexcijfers, in de map zelf naar kleine letters. */
public final class N {
    private N() {
    }

    public static void w(Map<String, String> hashes) {
        hashes.replaceAll((file, hash) -> {
            if (!hash.matches("[0-9a-fA-F]{40}")) throw new IllegalArgumentException("Ongeldige SHA-1 voor " + file + ": " + hash);
            return hash.toLowerCase(Locale.ROOT);
        });
    }
}
