/*
 * Menu opcodes of the client. Table holds five opcodes per target kind, indexed by option
 * position. It also holds single opcodes for item use, item-on-target, widget actions and setting
 * toggles. ALL flattens them all into one list without duplicates.
 */
package com.vainbot.servers.impact.protocol;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** De menu-opcodes van de Impact-client. */
public final class ImpactOpcodes {
    /** Eén menu-opcode. */
    public record Opcode(int value) {
    }

    /** De opcode-tabel: per optie-index (eerste tot vijfde optie) en de losse acties. */
    public record Table(
            int[] npcOptionOpcodes,
            int[] playerOptionOpcodes,
            int[] objectOptionOpcodes,
            int[] groundItemOptionOpcodes,
            int[] itemOptionOpcodes,
            int itemUseOpcode,
            int itemOnItemOpcode,
            int itemOnNpcOpcode,
            int itemOnObjectOpcode,
            int widgetActionOpcode,
            int toggleSettingOpcode
    ) {
    }

    /**
     * Option arrays are indexed by the option's position, so the third NPC option maps to 225; the
     * test's Pickpocket, third in the Man's actions, is logged with that opcode.
     */
    public static final Table OPCODES = new Table(
            new int[]{20, 412, 225, 965, 478},
            new int[]{561, 779, 27, 577, 729},
            new int[]{502, 900, 113, 872, 1062},
            new int[]{652, 567, 234, 244, 213},
            new int[]{74, 454, 539, 493, 847},
            447, 870, 582, 62, 315, 169
    );

    /** Elke opcode uit de tabel, één keer. */
    public static final List<Opcode> ALL = Stream.of(
                    OPCODES.npcOptionOpcodes(), OPCODES.playerOptionOpcodes(), OPCODES.objectOptionOpcodes(),
                    OPCODES.groundItemOptionOpcodes(), OPCODES.itemOptionOpcodes(),
                    new int[]{OPCODES.itemUseOpcode(), OPCODES.itemOnItemOpcode(), OPCODES.itemOnNpcOpcode(),
                            OPCODES.itemOnObjectOpcode(), OPCODES.widgetActionOpcode(), OPCODES.toggleSettingOpcode()})
            .flatMapToInt(Arrays::stream)
            .distinct()
            .mapToObj(Opcode::new)
            .toList();

    private ImpactOpcodes() {
    }
}
