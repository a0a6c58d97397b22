/*
 * Scene object record; in the test the tag is (1276 << 14) | (52 << 7) | 50, which is 20912690.
 */
package com.vainbot.core;

import java.util.List;

/** Een scene-object met zijn tag zoals de client die kent. */
public record GameObject(int id, String name, String type, WorldPoint location, List<String> actions, long tag) {
    public GameObject {
        actions = List.copyOf(actions);
    }
}
