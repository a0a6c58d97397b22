/*
 * Player snapshot record with an immutable copy of its actions; localPlayer marks the own player,
 * which the test finds by name.
 */
package com.vainbot.core;

import java.util.List;

/** Een speler in de scene; localPlayer is de eigen speler. */
public record GamePlayer(
        int index,
        int id,
        String name,
        int combatLevel,
        int healthPercent,
        int animation,
        int interacting,
        boolean localPlayer,
        WorldPoint location,
        List<String> actions
) {
    public GamePlayer {
        actions = List.copyOf(actions);
    }
}
