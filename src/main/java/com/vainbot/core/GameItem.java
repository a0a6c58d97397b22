/*
 * Item record whose actions are copied into an immutable list on construction; a null list or null
 * entry throws.
 */
package com.vainbot.core;

import java.util.List;

/** Een item in de inventory of equipment, met zijn slot en opties. */
public record GameItem(int slot, int id, String name, int quantity, List<String> actions) {
    public GameItem {
        actions = List.copyOf(actions);
    }
}
