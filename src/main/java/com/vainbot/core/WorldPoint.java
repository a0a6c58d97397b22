/*
 * Tile coordinates with plane; ZERO is the location of the empty state.
 */
package com.vainbot.core;

/** Een tegel in de wereld: x, y en plane. */
public record WorldPoint(int x, int y, int plane) {
    public static final WorldPoint ZERO = new WorldPoint(0, 0, 0);
}
