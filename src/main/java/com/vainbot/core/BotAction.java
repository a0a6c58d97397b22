/*
 * Immutable action made of a kind, a target and string attributes, usually assembled through
 * Builder, which collects attributes in insertion order.
 */
package com.vainbot.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Een actie van een script: soort, doel en vrije attributen (bijvoorbeeld option, x, y). */
public record BotAction(ActionType type, String target, Map<String, String> attributes) {
    public BotAction {
        // Copying into a LinkedHashMap keeps insertion order and detaches the record from the
        // builder's map, so later builder calls leave built actions unchanged; a null map throws.
        attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    public static Builder builder(ActionType type, String target) { return new Builder(type, target); }

    /** Bouwt een {@link BotAction} attribuut voor attribuut op. */
    public static final class Builder {
        private final ActionType type;
        private final String target;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        private Builder(ActionType type, String target) {
            this.type = type;
            this.target = target;
        }

        public Builder attribute(String key, String value) {
            // A repeated key overwrites the earlier value but keeps its original position.
            attributes.put(key, value);
            return this;
        }

        public BotAction build() { return new BotAction(type, target, attributes); }
    }
}
