package com.vainbot.ui;

import javax.swing.JFrame;

/** Het hoofdvenster van VainBot; het venster zelf volgt nog. */
public final class DashboardFrame extends JFrame {
    /** Ontvangt de logregels van een runtime. */
    public interface DashboardLogger {
        void info(String source, String message);
        void warn(String source, String message);
        void error(String source, String message, Throwable error);
    }
}
