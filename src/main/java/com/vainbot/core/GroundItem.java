/*
 * Ground item record whose actions are copied into an immutable list on construction.
 */
package com.vainbot.core;

import java.util.List;

/** Een item dat op de grond ligt. */
public record GroundItem(int id, String name, int quantity, WorldPoint location, List<String> actions) {
    public GroundItem {
        actions = List.copyOf(actions);
    }
}
