/*
 * Lifecycle states of a runtime; the test expects STOPPED after stop and ERROR when startup fails.
 */
package com.vainbot.core;

/** De toestand van een server-runtime. */
public enum ServerRuntimeState {
    DISCONNECTED,
    LAUNCHING,
    RUNNING,
    CONNECTED,
    STOPPED,
    ERROR
}
