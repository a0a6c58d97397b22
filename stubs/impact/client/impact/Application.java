// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JFrame;

/** Bouwt de client en zijn UI en zet de canvas in het frame van de runtime. */
public final class Application {
    final Client client;
    final Ui ui = new Ui();

    public Application(JFrame frame, Map<String, String> hashes, Path workingDirectory, int mode) {
        client = new Client(workingDirectory);
        frame.add(ui.canvas);
    }

    /** Logt in met het Object[] met de file-hash map: de client laadt world.properties uit de werkmap. */
    public void accept(Object argument) throws IOException {
        client.login();
        ui.canvas.repaint();
    }
}
