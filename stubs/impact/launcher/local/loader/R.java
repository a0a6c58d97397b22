// Stand-in voor de Impact-launcher (geen echte launcher): alleen wat ImpactEmbedder aanroept.
package local.loader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/** Scant de werkmap: thread w vult A met per bestand (pad relatief aan de werkmap) zijn SHA-1 in hex. */
public final class R {
    final Thread w;
    volatile Map<String, String> A;

    private R(F jdk, File workingDirectory) {
        Path root = workingDirectory.toPath();
        w = new Thread(() -> A = scan(root), "Impact-file-hash");
    }

    private static Map<String, String> scan(Path root) {
        try (Stream<Path> walk = Files.walk(root)) {
            List<Path> files = walk.filter(Files::isRegularFile).toList();
            Map<String, String> hashes = new TreeMap<>();
            for (Path file : files) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file));
                hashes.put(root.relativize(file).toString().replace(File.separatorChar, '/'), HexFormat.of().formatHex(digest));
            }
            return hashes;
        } catch (IOException | NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Werkmap kon niet worden gescand: " + root, exception);
        }
    }
}
