/*
 * Entry point that prints usage and returns when no profile path is given. Otherwise it loads the
 * profile and, on the event thread, builds the dashboard and runtime, embeds the runtime's
 * component and starts it. On window close, the listener closes the runtime before EXIT_ON_CLOSE
 * ends the process, because JFrame runs listeners before its default close operation.
 */
package com.vainbot;

import app.impact.ImpactEmbedder;
import com.vainbot.core.ServerProfile;
import com.vainbot.ui.DashboardFrame;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;

import javax.swing.WindowConstants;

/** Start VainBot: opent het dashboard en bedt de Impact-client van het gegeven profiel daarin in. */
public final class VainBot {
    private VainBot() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("Gebruik: java -jar vainbot-impact.jar <profiel.properties>");
            return;
        }
        ServerProfile profile = ServerProfile.load(Path.of(args[0]));
        EventQueue.invokeAndWait(() -> {
            var dashboard = new DashboardFrame();
            var runtime = new ImpactEmbedder(profile, dashboard.logger());
            dashboard.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            dashboard.addWindowListener(new WindowAdapter() {
                @Override public void windowClosing(WindowEvent event) { runtime.close(); }
            });
            dashboard.embed(runtime.getComponent());
            runtime.start();
        });
    }
}
