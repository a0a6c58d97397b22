/*
 * Main window with the runtime's component in the centre and a read-only log area below. The
 * logger formats each call as level, source and message. It prints the line to standard output at
 * once and appends it to the log area on the event thread, so logging works from any thread. embed
 * adds the component, sizes the window to preferred sizes, centres it and shows it.
 */
package com.vainbot.ui;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Het hoofdvenster van VainBot: het oppervlak van de runtime met daaronder het log. Een klasse kan haar
 * eigen geneste interface niet implementeren; {@link #logger()} geeft de logger van dit venster.
 */
public final class DashboardFrame extends JFrame {
    /** Ontvangt de logregels van een runtime. */
    public interface DashboardLogger {
        void info(String source, String message);
        void warn(String source, String message);
        void error(String source, String message, Throwable error);
    }

    private final JTextArea log = new JTextArea(8, 0);
    private final DashboardLogger logger = new DashboardLogger() {
        @Override public void info(String source, String message) { append("INFO", source, message); }
        @Override public void warn(String source, String message) { append("WARN", source, message); }

        @Override
        public void error(String source, String message, Throwable error) {
            // The Throwable's message is appended in brackets, so a message-less error shows
            // "(null)" and a null error throws here.
            append("ERROR", source, message + " (" + error.getMessage() + ")");
        }
    };

    public DashboardFrame() {
        super("VainBot");
        log.setEditable(false);
        add(new JScrollPane(log), BorderLayout.SOUTH);
    }

    /** Toont het oppervlak van de runtime in het midden en opent het venster. */
    public void embed(JComponent runtimeComponent) {
        add(runtimeComponent, BorderLayout.CENTER);
        // pack sizes the frame from the children's preferred sizes, so it has to follow the add.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /** Schrijft elke regel als "NIVEAU bron: bericht" in het log van dit venster en op standaarduitvoer. */
    public DashboardLogger logger() { return logger; }

    private void append(String level, String source, String message) {
        String line = level + " " + source + ": " + message;
        System.out.println(line);
        // The text area changes only on the event thread, so standard output gets the line first,
        // and the area may briefly lag behind it.
        EventQueue.invokeLater(() -> log.append(line + "\n"));
    }
}
