// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** De UI van de client: een canvas met een effen achtergrond, de naam van de speler en de getypte tekst. */
public final class Ui {
    final Canvas canvas = new Canvas() {
        private final StringBuilder typed = new StringBuilder();

        {
            setPreferredSize(new Dimension(765, 503));
            setBackground(new Color(30, 50, 30));
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent event) {
                    typed.append(event.getKeyChar());
                    repaint();
                }
            });
        }

        @Override
        public void paint(Graphics graphics) {
            graphics.setColor(Color.WHITE);
            graphics.drawString(Client.localPlayer == null ? "Inloggen..." : Client.localPlayer.name, 20, 470);
            graphics.drawString(typed.toString(), 20, 490);
        }
    };
}
