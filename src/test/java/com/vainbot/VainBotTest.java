/*
 * Starts the whole program through VainBot.main with the stub profile, then polls every 50 ms for
 * up to 20 seconds. It waits until the DashboardFrame is showing, has a Canvas somewhere in its
 * component tree and has a JTextArea holding the Impact embed log line. Each poll reads the Swing
 * tree on the event thread. The frame is disposed before the assertion, so a failure does not
 * leave a window open.
 */
package com.vainbot;

import com.vainbot.ui.DashboardFrame;
import org.junit.jupiter.api.Test;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JTextArea;

import static org.junit.jupiter.api.Assertions.assertTrue;

class VainBotTest {
    @Test
    void mainOpensTheDashboardWithTheEmbeddedClientAndItsLog() throws Exception {
        VainBot.main(new String[]{"stubs/impact/profile.properties"});
        // The dashboard must already exist when main returns, or orElseThrow fails at once instead
        // of waiting.
        Frame dashboard = Arrays.stream(Frame.getFrames()).filter(DashboardFrame.class::isInstance).findFirst().orElseThrow();
        long deadline = System.currentTimeMillis() + 20_000L;
        boolean embedded = false;
        while (!embedded && System.currentTimeMillis() < deadline) {
            Thread.sleep(50L);
            // A one-slot array lets the lambda, which runs on the event thread, hand its result
            // back to the polling loop.
            var found = new boolean[1];
            EventQueue.invokeAndWait(() -> found[0] = dashboard.isShowing()
                    && components(dashboard).anyMatch(Canvas.class::isInstance)
                    && components(dashboard).anyMatch(component -> component instanceof JTextArea log
                    && log.getText().contains("INFO Impact: Impact client v1 ingebed; ")));
            embedded = found[0];
        }
        EventQueue.invokeAndWait(dashboard::dispose);
        assertTrue(embedded, "dashboard met canvas en ingebed-regel");
    }

    /**
     * Flattens the tree depth first, each container before its children, so every nested component
     * is tested.
     */
    private static Stream<Component> components(Component component) {
        return component instanceof Container container
                ? Stream.concat(Stream.of(component), Arrays.stream(container.getComponents()).flatMap(VainBotTest::components))
                : Stream.of(component);
    }
}
