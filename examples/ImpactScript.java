/*
 * Loads a server profile from the path in the first argument and embeds the runtime's component in
 * a dashboard on the event thread. It then starts the runtime and polls the snapshot every 100 ms
 * until it reports connected, throwing if the runtime state becomes ERROR first. Once connected it
 * prints the player and the NPC names. It interacts with the first NPC using that NPC's first
 * option, waits 50 ms, and walks to a tile offset from the player. Finally it closes the runtime
 * and disposes the window on the event thread.
 */
import app.impact.ImpactEmbedder;
import com.vainbot.core.ActionResult;
import com.vainbot.core.ActionType;
import com.vainbot.core.BotAction;
import com.vainbot.core.GameNpc;
import com.vainbot.core.GameState;
import com.vainbot.core.ServerProfile;
import com.vainbot.core.ServerRuntimeState;
import com.vainbot.ui.DashboardFrame;

import java.awt.EventQueue;
import java.nio.file.Path;

/** Voorbeeldscript: bedt Impact in het dashboard in, leest de toestand, voert twee acties uit en sluit af. */
public final class ImpactScript {
    public static void main(String[] args) throws Exception {
        ServerProfile profile = ServerProfile.load(Path.of(args[0]));
        var dashboard = new DashboardFrame();
        var runtime = new ImpactEmbedder(profile, dashboard.logger());
        EventQueue.invokeAndWait(() -> dashboard.embed(runtime.getComponent()));
        runtime.start();
        GameState state = runtime.snapshot();
        while (!state.connected()) {
            if (runtime.getRuntimeState() == ServerRuntimeState.ERROR) throw new IllegalStateException("Impact kon niet starten");
            Thread.sleep(100L);
            state = runtime.snapshot();
        }
        System.out.println("Speler: " + state.playerName() + " op " + state.location());
        System.out.println("NPC's: " + state.npcNames());

        // Both get(0) calls throw IndexOutOfBoundsException when the snapshot holds no NPC or the
        // first NPC lists no options.
        GameNpc npc = state.npcs().get(0);
        ActionResult npcAction = runtime.execute(BotAction.builder(ActionType.INTERACT_NPC, npc.name())
                .attribute("option", npc.actions().get(0))
                .build());
        System.out.println("NPC-actie: " + npcAction);
        Thread.sleep(50L);
        // The offset is taken from the snapshot read before the NPC action, so the target is one x
        // and two y away from where the player stood then; coordinates travel as decimal strings
        // in the x and y attributes.
        ActionResult move = runtime.execute(BotAction.builder(ActionType.MOVE_TO, "")
                .attribute("x", String.valueOf(state.location().x() + 1))
                .attribute("y", String.valueOf(state.location().y() + 2))
                .build());
        System.out.println("Lopen: " + move);

        runtime.close();
        EventQueue.invokeLater(dashboard::dispose);
    }
}
