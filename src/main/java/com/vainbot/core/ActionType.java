/*
 * Action kinds a script can send; the test expects every kind except SCRIPT_PAINT, DEBUG_OVERLAY
 * and KEYBOARD to be refused before start.
 */
package com.vainbot.core;

/** De soorten acties die een script aan een server-runtime kan geven. */
public enum ActionType {
    INTERACT_NPC,
    INTERACT_PLAYER,
    INTERACT_OBJECT,
    INTERACT_GROUND_ITEM,
    INTERACT_ITEM,
    USE_ITEM,
    INTERACT_WIDGET,
    ITEM_ON_ITEM,
    ITEM_ON_NPC,
    ITEM_ON_OBJECT,
    MOVE_TO,
    TOGGLE_PRAYER,
    MENU_ACTION,
    STOP,
    SCRIPT_PAINT,
    DEBUG_OVERLAY,
    KEYBOARD
}
