/*
 * Swing panel the runtime shows in place of the client. While the client starts it holds a centred
 * status label, and after attach it holds the client's surface panel; in both cases a read-only
 * text box sits on top at its preferred size. Script paint and debug actions each replace their
 * own line list. updateBox joins the paint lines, then the debug lines, into the box and hides it
 * when both are empty. Keyboard actions become synthetic key events sent to the first Canvas on
 * the attached surface. All Swing changes go through onEventThread, so calls from other threads
 * are queued and event-thread calls run at once.
 */
package app.impact;

import com.vainbot.core.ActionResult;
import com.vainbot.core.BotAction;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Het VainBot-oppervlak van de Impact-runtime: de status zolang de client opstart, daarna het oppervlak
 * met de ingebedde canvas, met linksboven daarover één box met de script-paint- en debugregels.
 */
final class OverlayHandler extends JPanel {
    private final JTextArea box = new JTextArea();
    private final JLabel status = new JLabel("", SwingConstants.CENTER);
    private List<String> paintLines = List.of();
    private List<String> debugLines = List.of();
    /**
     * Volatile because keyboard reads it on the caller's thread while attach and reset write it;
     * null means no canvas is attached, and keyboard input is then rejected.
     */
    private volatile Canvas canvas;

    OverlayHandler() {
        // A null layout manager leaves all placement to doLayout below.
        super(null);
        setPreferredSize(defaultSize());
        box.setEditable(false);
        box.setFocusable(false);
        box.setVisible(false);
        // Added first, the box keeps child index 0, which Swing paints last, so it stays above the
        // status and surface added later.
        add(box);
    }

    /** De spelgrootte van de Impact-client. */
    static Dimension defaultSize() { return new Dimension(765, 503); }

    /** De box ligt linksboven; status en oppervlak vullen het hele overlay. */
    @Override
    public void doLayout() {
        for (Component child : getComponents()) {
            // Example: a box whose preferred size is 200x40 gets bounds (0,0,200,40), while the
            // status or surface gets (0,0,765,503) at the default size.
            child.setBounds(child == box ? new Rectangle(box.getPreferredSize()) : new Rectangle(getSize()));
        }
    }

    /** De kinderen overlappen: Swing tekent ze dan van onder naar boven, de box als laatste. */
    @Override
    public boolean isOptimizedDrawingEnabled() { return false; }

    void showStatus(String text) {
        onEventThread(() -> {
            status.setText(text);
            // Adding a component that is already a child moves it rather than duplicating it, so
            // repeated status calls keep a single label.
            add(status);
            refresh();
        });
    }

    /** Koppelt het oppervlak met de canvas van de client; wordt op de event-thread aangeroepen. */
    void attach(JPanel surface) {
        // Removing a component that is not a child does nothing, so attach also works when no
        // status was ever shown.
        remove(status);
        add(surface);
        // Only direct children of the surface are searched; a canvas nested deeper is not found,
        // and keyboard then rejects input.
        canvas = Arrays.stream(surface.getComponents())
                .filter(Canvas.class::isInstance)
                .map(Canvas.class::cast)
                .findFirst()
                .orElse(null);
        refresh();
    }

    void reset() {
        // Cleared immediately on the calling thread, so keyboard rejects new input even before the
        // queued removal runs.
        canvas = null;
        onEventThread(() -> {
            // Drops status and surface, then re-adds the box so it sits at index 0 again; clearing
            // both lists makes updateBox hide it.
            removeAll();
            add(box);
            paintLines = List.of();
            debugLines = List.of();
            updateBox();
        });
    }

    ActionResult scriptPaint(BotAction action) {
        String text = action.target() == null ? "" : action.target();
        // \R splits on any line break, so "a\r\nb" gives two lines; a null or blank target gives
        // an empty list, which clears only the paint part.
        List<String> lines = text.isBlank() ? List.of() : List.of(text.split("\\R"));
        onEventThread(() -> {
            // The list is built on the caller's thread but stored only on the event thread, so
            // paintLines and debugLines are touched only there.
            paintLines = lines;
            updateBox();
        });
        return ActionResult.accepted("Script-paint bijgewerkt: " + lines.size() + " regels.");
    }

    ActionResult debugOverlay(BotAction action) {
        // One "key: value" line per attribute, in the action's insertion order, because BotAction
        // keeps a LinkedHashMap copy.
        List<String> lines = action.attributes().entrySet().stream()
                .map(entry -> entry.getKey() + ": " + entry.getValue())
                .toList();
        onEventThread(() -> {
            debugLines = lines;
            updateBox();
        });
        return ActionResult.accepted("Debug-overlay bijgewerkt: " + lines.size() + " regels.");
    }

    /** Typt de tekst van het doel in de canvas en drukt daarna eventueel de toets uit attribuut key in. */
    ActionResult keyboard(BotAction action) {
        Canvas target = canvas;
        if (target == null) return ActionResult.rejected("Geen Impact-canvas gekoppeld voor toetsenbordinvoer.");
        String text = action.target() == null ? "" : action.target();
        // The name is uppercased and matched to a KeyEvent constant by reflection, so "enter"
        // becomes VK_ENTER; an unknown name makes getField fail, and the action is rejected before
        // any event is sent.
        String keyName = action.attributes().getOrDefault("key", "").trim().toUpperCase(Locale.ROOT);
        if (text.isEmpty() && keyName.isEmpty()) return ActionResult.rejected("Toetsenbordinvoer vereist tekst of key.");
        int keyCode = KeyEvent.VK_UNDEFINED;
        if (!keyName.isEmpty()) {
            try {
                keyCode = KeyEvent.class.getField("VK_" + keyName).getInt(null);
            } catch (ReflectiveOperationException exception) {
                return ActionResult.rejected("Onbekende toets: " + keyName);
            }
        }
        int code = keyCode;
        onEventThread(() -> {
            // All events share one timestamp: each character goes as KEY_TYPED, then the named key
            // follows as a press and release pair.
            long now = System.currentTimeMillis();
            for (char character : text.toCharArray()) {
                target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, character));
            }
            if (code != KeyEvent.VK_UNDEFINED) {
                target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, now, 0, code, KeyEvent.CHAR_UNDEFINED));
                target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, now, 0, code, KeyEvent.CHAR_UNDEFINED));
            }
        });
        // Off the event thread, accepted means queued; the events are dispatched later.
        return ActionResult.accepted("Toetsenbordinvoer verstuurd naar Impact.");
    }

    private void updateBox() {
        List<String> lines = new ArrayList<>(paintLines);
        lines.addAll(debugLines);
        box.setText(String.join("\n", lines));
        box.setVisible(!lines.isEmpty());
        refresh();
    }

    private void refresh() {
        revalidate();
        repaint();
    }

    private static void onEventThread(Runnable work) {
        if (EventQueue.isDispatchThread()) work.run();
        else EventQueue.invokeLater(work);
    }
}
