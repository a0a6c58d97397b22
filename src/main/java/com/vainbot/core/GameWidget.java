/*
 * Client widget record; texts is copied into an immutable list on construction, and a null list or
 * null text throws.
 */
package com.vainbot.core;

import java.util.List;

/** Een widget van de client: id, acties, teksten en eventueel één item. */
public record GameWidget(
        int id,
        int group,
        int child,
        int index,
        int parentId,
        String action,
        String secondaryAction,
        boolean visible,
        boolean hidden,
        int itemId,
        int quantity,
        List<String> texts
) {
    public GameWidget {
        texts = List.copyOf(texts);
    }
}
