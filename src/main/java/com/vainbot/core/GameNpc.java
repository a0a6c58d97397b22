/*
 * NPC snapshot record with an immutable copy of its actions; the test compares whole records, so
 * equality covers every field.
 */
package com.vainbot.core;

import java.util.List;

/** Een NPC in de scene met de opties uit zijn definitie. */
public record GameNpc(
        int index,
        int id,
        String name,
        int combatLevel,
        int healthPercent,
        int animation,
        int interacting,
        boolean dead,
        boolean moving,
        WorldPoint location,
        List<String> actions
) {
    public GameNpc {
        actions = List.copyOf(actions);
    }
}
