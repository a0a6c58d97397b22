/*
 * Immutable action outcome; the two factories fix the flag, so callers only supply the message.
 */
package com.vainbot.core;

/** Uitkomst van een bot-actie: geaccepteerd of geweigerd, met een toelichting. */
public record ActionResult(boolean accepted, String message) {
    public static ActionResult accepted(String message) { return new ActionResult(true, message); }
    public static ActionResult rejected(String message) { return new ActionResult(false, message); }
}
