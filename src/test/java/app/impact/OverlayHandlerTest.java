/*
 * Exercises OverlayHandler as a Swing container. Keyboard actions are refused until a surface
 * holding a Canvas is attached. After that, they reach that canvas as typed characters followed by
 * one pressed key. The status label, the attached surface and a text box for script paint and
 * debug lines all sit in the handler's child list, so the tests check them by child index and
 * z-order. The handler is driven from the test thread, so every check runs inside
 * EventQueue.invokeAndWait, after the events queued by earlier calls have been handled.
 */
package app.impact;

import com.vainbot.core.ActionType;
import com.vainbot.core.BotAction;
import org.junit.jupiter.api.Test;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OverlayHandlerTest {
    @Test
    void keyboardTypesIntoTheAttachedCanvasAndIsRefusedWithoutCanvasOrInput() throws Exception {
        var overlay = new OverlayHandler();
        // Before any attach there is no canvas to type into, so even non-empty text is refused.
        assertFalse(overlay.keyboard(keys("abc", "")).accepted());

        var canvas = new Canvas();
        var received = new StringBuilder();
        // Logs typed characters as they are and pressed keys as their key code in brackets, so the
        // expected string shows both the order and the kind of each event.
        canvas.addKeyListener(new KeyAdapter() {
            @Override public void keyTyped(KeyEvent event) { received.append(event.getKeyChar()); }
            @Override public void keyPressed(KeyEvent event) { received.append('[').append(event.getKeyCode()).append(']'); }
        });
        var window = new JFrame();
        EventQueue.invokeAndWait(() -> {
            window.add(overlay);
            window.pack();
            window.setVisible(true);
        });
        overlay.showStatus("Impact starten...");
        // While nothing is attached, child 1 holds the status label.
        EventQueue.invokeAndWait(() -> assertEquals("Impact starten...", ((JLabel) overlay.getComponent(1)).getText()));
        var surface = new JPanel(new BorderLayout());
        surface.add(canvas);
        EventQueue.invokeAndWait(() -> overlay.attach(surface));

        // "enter" names the key pressed after the text is typed. The two refusals that follow show
        // that empty input and an unknown key name both fail, and the "x" of the last call never
        // reaches the canvas.
        assertTrue(overlay.keyboard(keys("hi", "enter")).accepted());
        assertFalse(overlay.keyboard(keys("", "")).accepted());
        assertFalse(overlay.keyboard(keys("x", "NO_SUCH_KEY")).accepted());
        EventQueue.invokeAndWait(() -> {
            // With VK_ENTER equal to 10 this reads "hi[10]": h and i arrive only as typed
            // characters, and Enter only as a pressed key.
            assertEquals("hi[" + KeyEvent.VK_ENTER + "]", received.toString());
            // Attaching replaces the status label with the surface, which leaves two children.
            assertEquals(2, overlay.getComponentCount());
            assertSame(surface, overlay.getComponent(1));
            window.dispose();
        });
    }

    @Test
    void scriptPaintAndDebugLinesShowInTheBoxAboveTheSurfaceUntilCleared() throws Exception {
        var overlay = new OverlayHandler();
        var surface = new JPanel();
        EventQueue.invokeAndWait(() -> overlay.attach(surface));
        overlay.scriptPaint(BotAction.builder(ActionType.SCRIPT_PAINT, "Hout hakken\nLogs: 5").build());
        overlay.debugOverlay(BotAction.builder(ActionType.DEBUG_OVERLAY, "")
                .attribute("tick", "7").attribute("state", "RUNNING").build());
        JTextArea box = (JTextArea) overlay.getComponent(0);
        EventQueue.invokeAndWait(() -> {
            // Paint lines come first, as given, then each debug attribute as "name: value" in the
            // order it was set, all joined by newlines.
            assertEquals("Hout hakken\nLogs: 5\ntick: 7\nstate: RUNNING", box.getText());
            assertTrue(box.isVisible());
            // In Swing a lower z-order index is painted on top, so the box lies over the surface.
            assertTrue(overlay.getComponentZOrder(box) < overlay.getComponentZOrder(surface));
        });

        // Empty paint text together with a debug action that has no attributes empties the box and
        // hides it.
        overlay.scriptPaint(BotAction.builder(ActionType.SCRIPT_PAINT, "").build());
        overlay.debugOverlay(BotAction.builder(ActionType.DEBUG_OVERLAY, "").build());
        EventQueue.invokeAndWait(() -> {
            assertEquals("", box.getText());
            assertFalse(box.isVisible());
        });
    }

    /**
     * Builds a KEYBOARD action with the text as its payload and the key name in the "key"
     * attribute.
     */
    private static BotAction keys(String text, String key) {
        return BotAction.builder(ActionType.KEYBOARD, text).attribute("key", key).build();
    }
}
