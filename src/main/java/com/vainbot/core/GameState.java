/*
 * Immutable world snapshot whose canonical constructor copies every list and map, so a state
 * cannot change after creation. That copying also rejects null collections and null elements, keys
 * or values. The shorter constructor and empty() build states without widgets by delegating to the
 * canonical one. withTick and withWidgets return a new state with one field replaced, leaving the
 * original untouched.
 */
package com.vainbot.core;

import java.util.List;
import java.util.Map;

/** Momentopname van de spelwereld zoals een server-runtime die uitleest. */
public record GameState(
        long tick,
        boolean connected,
        String playerName,
        int health,
        int maxHealth,
        WorldPoint location,
        List<GamePlayer> players,
        List<String> npcNames,
        List<String> inventoryNames,
        List<GameNpc> npcs,
        List<GameItem> inventory,
        List<GameItem> equipment,
        List<GroundItem> groundItems,
        List<GameObject> objects,
        Map<String, Integer> skills,
        Map<String, Integer> realSkills,
        Map<String, Integer> experience,
        List<GameWidget> widgets
) {
    public GameState {
        // List.copyOf and Map.copyOf throw NullPointerException on null inputs or null contents,
        // so every collection passed in must be complete.
        players = List.copyOf(players);
        npcNames = List.copyOf(npcNames);
        inventoryNames = List.copyOf(inventoryNames);
        npcs = List.copyOf(npcs);
        inventory = List.copyOf(inventory);
        equipment = List.copyOf(equipment);
        groundItems = List.copyOf(groundItems);
        objects = List.copyOf(objects);
        skills = Map.copyOf(skills);
        realSkills = Map.copyOf(realSkills);
        experience = Map.copyOf(experience);
        widgets = List.copyOf(widgets);
    }

    /** Een toestand zonder widgets; die komen er met {@link #withWidgets(List)} bij. */
    public GameState(
            long tick, boolean connected, String playerName, int health, int maxHealth, WorldPoint location,
            List<GamePlayer> players, List<String> npcNames, List<String> inventoryNames, List<GameNpc> npcs,
            List<GameItem> inventory, List<GameItem> equipment, List<GroundItem> groundItems, List<GameObject> objects,
            Map<String, Integer> skills, Map<String, Integer> realSkills, Map<String, Integer> experience
    ) {
        // Delegates with an empty widget list, so even these states pass through the copying
        // constructor.
        this(tick, connected, playerName, health, maxHealth, location, players, npcNames, inventoryNames, npcs,
                inventory, equipment, groundItems, objects, skills, realSkills, experience, List.of());
    }

    /** Een lege, niet-verbonden toestand. */
    public static GameState empty() {
        // Tick 0, not connected, empty name and the ZERO point; callers polling connected() keep
        // waiting while they see this state.
        return new GameState(0L, false, "", 0, 0, WorldPoint.ZERO, List.of(), List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(), Map.of(), Map.of(), Map.of());
    }

    public GameState withTick(long newTick) {
        return new GameState(newTick, connected, playerName, health, maxHealth, location, players, npcNames,
                inventoryNames, npcs, inventory, equipment, groundItems, objects, skills, realSkills, experience, widgets);
    }

    public GameState withWidgets(List<GameWidget> newWidgets) {
        return new GameState(tick, connected, playerName, health, maxHealth, location, players, npcNames,
                inventoryNames, npcs, inventory, equipment, groundItems, objects, skills, realSkills, experience, newWidgets);
    }
}
