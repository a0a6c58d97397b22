/*
 * Integration tests that start ImpactEmbedder with the client jar and launcher under target/stubs.
 * Each test uses a fresh temporary working directory seeded with world.properties and
 * client-sha1.dat. Runtimes log into a thread-safe list that assertions read, and helpers poll
 * conditions every 25 ms for up to 20 seconds. The tests cover embedding and removing the client
 * canvas, stopping during startup, and startup errors. They also cover the snapshot contents, the
 * menu entries actions write to menu-actions.log, and movement limits. Finally they check refusals
 * before start, for unlisted opcodes and past the rate limit. close runs after each test on
 * whatever runtime the last start created.
 */
package app.impact;

import com.vainbot.core.ActionResult;
import com.vainbot.core.ActionType;
import com.vainbot.core.BotAction;
import com.vainbot.core.GameItem;
import com.vainbot.core.GameNpc;
import com.vainbot.core.GameObject;
import com.vainbot.core.GamePlayer;
import com.vainbot.core.GameState;
import com.vainbot.core.GameWidget;
import com.vainbot.core.GroundItem;
import com.vainbot.core.ServerProfile;
import com.vainbot.core.ServerRuntimeState;
import com.vainbot.core.WorldPoint;
import com.vainbot.ui.DashboardFrame.DashboardLogger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Draait ImpactEmbedder op de stand-ins die de build in target/stubs zet, elk in een eigen kopie van de werkmap. */
class ImpactEmbedderTest {
    /**
     * Client jar most tests start; a nonexistent path is used separately to force a startup error.
     */
    private static final String CLIENT = "target/stubs/client.jar";

    @TempDir
    Path home;
    /**
     * CopyOnWriteArrayList because runtime threads add lines while the test thread reads them.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private ImpactEmbedder runtime;

    @BeforeEach
    void copyHome() throws IOException {
        // Each test gets its own copies, so deleting metadata or writing menu-actions.log in one
        // test cannot affect another.
        for (String file : List.of("world.properties", "client-sha1.dat")) {
            Files.copy(Path.of("target/stubs/home", file), home.resolve(file));
        }
    }

    @AfterEach
    void close() {
        // Only the runtime in the field is closed here; a test that starts twice closes the first
        // runtime itself.
        if (runtime != null) runtime.close();
    }

    @Test
    void startEmbedsTheClientCanvasAndStopTearsItDown() throws Exception {
        start(CLIENT);
        connected();
        assertEquals(ServerRuntimeState.CONNECTED, runtime.getRuntimeState());
        // The version in this message matches the client.version of 7 that profile() sets.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Impact client v7 ingebed; ")), log::toString);
        // The canvas may appear after the connected flag, so the test waits for it in the
        // component tree.
        await(() -> hasCanvas(runtime.getComponent()));

        runtime.stop();
        // An empty invokeAndWait lets event-thread work queued by stop run before the component
        // tree is checked.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(ServerRuntimeState.STOPPED, runtime.getRuntimeState());
        assertFalse(hasCanvas(runtime.getComponent()));
    }

    @Test
    void stopWhileTheClientIsBeingSetUpKeepsTheRuntimeStopped() throws Exception {
        // De client zet zijn canvas in het frame op de startthread: daar stopt de test de runtime.
        AWTEventListener stopOnCanvas = event -> {
            // Container events are checked on the thread that adds the component, so only a Canvas
            // added on the bootstrap thread triggers stop, while the client is still being set up.
            if (event.getID() == ContainerEvent.COMPONENT_ADDED && ((ContainerEvent) event).getChild() instanceof Canvas
                    && Thread.currentThread().getName().equals("VainBot-Impact-bootstrap")) {
                runtime.stop();
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(stopOnCanvas, AWTEvent.CONTAINER_EVENT_MASK);
        try {
            start(CLIENT);
            // Waiting until no bootstrap thread is alive ensures the interrupted startup has
            // finished before asserting.
            await(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread.getName().equals("VainBot-Impact-bootstrap")));
        } finally {
            // Removed in finally, because the listener is global and could otherwise stop runtimes
            // in later tests.
            Toolkit.getDefaultToolkit().removeAWTEventListener(stopOnCanvas);
        }
        assertFalse(runtime.snapshot().connected());
        assertEquals(ServerRuntimeState.STOPPED, runtime.getRuntimeState());
        // STOP gets the not-ready message, showing the hooks were never set up after the
        // interrupted start.
        assertEquals("Impact hooks zijn nog niet gereed.", act(ActionType.STOP, "").message());
    }

    @Test
    void startEndsInErrorWithoutClientJarOrMetadata() throws Exception {
        start("target/stubs/ontbreekt.jar");
        await(() -> log.stream().anyMatch(line -> line.startsWith("Impact kon niet starten: Impact client ontbreekt")));
        assertEquals(ServerRuntimeState.ERROR, runtime.getRuntimeState());

        // Closed before start replaces the field, since only the last runtime is closed after the
        // test.
        runtime.close();
        // With the jar present but client-sha1.dat deleted, startup now fails on the missing
        // metadata.
        Files.delete(home.resolve("client-sha1.dat"));
        start(CLIENT);
        await(() -> log.stream().anyMatch(line -> line.startsWith("Impact kon niet starten: Impact metadata ontbreekt")));
        assertEquals(ServerRuntimeState.ERROR, runtime.getRuntimeState());
    }

    @Test
    void snapshotReadsTheWorldOfTheClient() throws Exception {
        start(CLIENT);
        GameState state = connected();

        assertEquals("VainBot", state.playerName());
        assertEquals(new WorldPoint(3250, 3250, 0), state.location());
        assertEquals(List.of(10, 10), List.of(state.health(), state.maxHealth()));
        assertTrue(state.players().contains(new GamePlayer(2, -1, "Zezima", -1, 100, -1, -1, false,
                new WorldPoint(3251, 3250, 0), List.of("Follow", "Trade with"))));
        assertTrue(state.players().stream().anyMatch(player -> player.localPlayer() && player.name().equals("VainBot")));
        assertTrue(state.npcs().contains(new GameNpc(10, 3, "Man", -1, 100, -1, -1, false, false,
                new WorldPoint(3252, 3250, 0), List.of("Talk-to", "Attack", "Pickpocket"))));
        assertTrue(state.npcs().stream().anyMatch(npc -> npc.name().equals("Goblin") && npc.dead()));
        assertEquals(List.of(
                new GameItem(0, 590, "Tinderbox", 1, List.of("Use", "Drop")),
                new GameItem(1, 1511, "Logs", 1, List.of("Light", "Drop")),
                new GameItem(2, 995, "Item 995", 250, List.of())), state.inventory());
        assertEquals(List.of(new GameItem(0, 1277, "Bronze sword", 1, List.of("Wield", "Drop"))), state.equipment());
        assertEquals(List.of(new GroundItem(1511, "Logs", 2, new WorldPoint(3250, 3251, 0), List.of("Take"))), state.groundItems());
        // The expected tag (1276 << 14) | (52 << 7) | 50 equals 20912690.
        assertEquals(List.of(new GameObject(1276, "Tree", "SceneObject", new WorldPoint(3250, 3252, 0),
                List.of("Chop down", "Examine"), (1276L << 14) | (52 << 7) | 50)), state.objects());
        // skills and realSkills differ only for ATTACK, 62 against 60, while experience is a
        // third, separate map.
        assertEquals(Map.of("ATTACK", 62, "HITPOINTS", 10), state.skills());
        assertEquals(Map.of("ATTACK", 60, "HITPOINTS", 10), state.realSkills());
        assertEquals(Map.of("ATTACK", 273742, "HITPOINTS", 1154), state.experience());
        assertTrue(state.widgets().contains(new GameWidget(4000, 0, 4000, 4000, -1, "Continue", "Close", true, false,
                -1, 0, List.of("Click here to continue", "Welcome"))));
        assertTrue(state.widgets().stream().anyMatch(widget -> widget.id() == 1688 && widget.itemId() == 1277));
    }

    @Test
    void actionsQueueTheirMenuEntries() throws Exception {
        start(CLIENT);
        connected();
        // Each act call sleeps 25 ms first, keeping successive actions more than 20 ms apart and
        // under the limit of 50 per second.
        List<ActionResult> results = List.of(
                act(ActionType.INTERACT_NPC, "Man", "option", "Pickpocket"),
                act(ActionType.INTERACT_PLAYER, "Zezima", "option", "Trade with"),
                act(ActionType.INTERACT_OBJECT, "Tree", "id", "1276", "x", "3250", "y", "3252", "option", "Chop down"),
                act(ActionType.INTERACT_GROUND_ITEM, "Logs", "id", "1511", "x", "3250", "y", "3251"),
                act(ActionType.INTERACT_ITEM, "Logs", "option", "Light"),
                act(ActionType.USE_ITEM, "Tinderbox"),
                act(ActionType.INTERACT_WIDGET, "", "widgetId", "4000", "option", "1"),
                act(ActionType.ITEM_ON_ITEM, "", "primaryName", "Tinderbox", "secondaryName", "Logs"),
                act(ActionType.ITEM_ON_NPC, "Man", "itemName", "Logs"),
                act(ActionType.ITEM_ON_OBJECT, "Tree", "itemName", "Tinderbox", "objectId", "1276", "x", "3250", "y", "3252"),
                act(ActionType.TOGGLE_PRAYER, "Protect from melee"),
                act(ActionType.MENU_ACTION, "", "identifier", "5", "opcode", "516", "param0", "3", "param1", "4"));
        assertTrue(results.stream().allMatch(ActionResult::accepted), results::toString);
        assertEquals(List.of(
                "225 10 0 0 10",
                "779 2 0 0 2",
                "502 1276 50 52 1276",
                "234 1511 50 51 1511",
                "74 1511 1 3214 1511",
                "447 590 0 3214 590",
                "315 1 -1 4000 1",
                "447 590 0 3214 590", "870 1511 1 3214 1511",
                "447 1511 1 3214 1511", "582 10 0 0 10",
                "447 590 0 3214 590", "62 1276 50 52 1276",
                "169 0 0 5623 0",
                "516 5 3 4 5"), Files.readAllLines(home.resolve("menu-actions.log")));
    }

    @Test
    void moveToWalksOnlyWithinTheLoadedSceneOnThePlaneAndAlongARoute() throws Exception {
        start(CLIENT);
        connected();
        // A destination inside the loaded scene on the same plane moves the snapshot location
        // straight to it.
        assertTrue(act(ActionType.MOVE_TO, "", "x", "3255", "y", "3256").accepted());
        assertEquals(new WorldPoint(3255, 3256, 0), runtime.snapshot().location());
        // Each refusal tests one limit: x 3400 lies outside the scene, plane 1 differs from the
        // player's plane 0, and 3250,3252 is the tile of the Tree object.
        assertEquals("Bestemming ligt buiten de geladen scene", act(ActionType.MOVE_TO, "", "x", "3400", "y", "3256").message());
        assertEquals("Kan niet naar een andere plane lopen", act(ActionType.MOVE_TO, "", "x", "3255", "y", "3256", "plane", "1").message());
        assertEquals("Geen route naar bestemming", act(ActionType.MOVE_TO, "", "x", "3250", "y", "3252").message());
    }

    @Test
    void actionsAreRefusedBeforeStartPastTheRateLimitAndForUnlistedOpcodes() throws Exception {
        var notStarted = new ImpactEmbedder(profile(CLIENT), logger());
        // Every action type except the three overlay kinds must report the not-ready message on a
        // runtime that was never started.
        for (ActionType type : EnumSet.complementOf(EnumSet.of(ActionType.SCRIPT_PAINT, ActionType.DEBUG_OVERLAY, ActionType.KEYBOARD))) {
            assertEquals("Impact hooks zijn nog niet gereed.", notStarted.execute(BotAction.builder(type, "").build()).message());
        }

        start(CLIENT);
        connected();
        // 9999 is not an allowed opcode, so the action is refused.
        assertEquals("Niet-toegestane Impact menu-opcode: 9999",
                act(ActionType.MENU_ACTION, "", "identifier", "1", "opcode", "9999", "param0", "0", "param1", "0").message());
        // The first STOP passes after act's 25 ms pause; the second follows at once and is refused
        // by the rate limit.
        assertTrue(act(ActionType.STOP, "").accepted());
        assertEquals("Impact action rate limit: maximaal 50 acties per seconde.",
                runtime.execute(BotAction.builder(ActionType.STOP, "").build()).message());
        // Een geweigerde actie telt niet mee: wie elke 5 ms een actie stuurt, krijgt er elke 20 ms één door.
        int accepted = 0;
        // With a 5 ms pause, about forty attempts fit in 200 ms; if only accepted actions set the
        // 20 ms spacing, about ten pass, so more than two is a lenient bound.
        for (long end = System.nanoTime() + 200_000_000L; System.nanoTime() < end; Thread.sleep(5L)) {
            if (runtime.execute(BotAction.builder(ActionType.STOP, "").build()).accepted()) accepted++;
        }
        assertTrue(accepted > 2, "geaccepteerd: " + accepted);
        // None of the actions in this test created menu-actions.log.
        assertFalse(Files.exists(home.resolve("menu-actions.log")));
    }

    private void start(String clientJar) {
        // Replaces the field, so any previous runtime has to be closed by the caller first.
        runtime = new ImpactEmbedder(profile(clientJar), logger());
        runtime.start();
    }

    private ServerProfile profile(String clientJar) {
        // Launcher, working directory and version 7 are fixed; only the client jar varies between
        // tests.
        return new ServerProfile(Map.of("client.jar", clientJar, "client.launcher", "target/stubs/Impact.jar",
                "client.working-directory", home.toString(), "client.version", "7"));
    }

    private DashboardLogger logger() {
        return new DashboardLogger() {
            // Only the message is kept, without level or source, so assertions match message text
            // directly.
            @Override public void info(String source, String message) { log.add(message); }
            @Override public void warn(String source, String message) { log.add(message); }
            @Override public void error(String source, String message, Throwable error) { log.add(message); }
        };
    }

    private GameState connected() throws InterruptedException {
        await(() -> runtime.snapshot().connected());
        // A fresh snapshot is returned, which may be newer than the one that ended the wait.
        return runtime.snapshot();
    }

    /** Acties vlak na elkaar lopen tegen de rate limit aan: elke actie wacht eerst 25 ms. */
    private ActionResult act(ActionType type, String target, String... attributes) throws InterruptedException {
        // Pausing before the action also spaces the first call of a burst from whatever came
        // before it.
        Thread.sleep(25L);
        BotAction.Builder builder = BotAction.builder(type, target);
        // Attributes come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when reading the last value.
        for (int index = 0; index < attributes.length; index += 2) builder.attribute(attributes[index], attributes[index + 1]);
        return runtime.execute(builder.build());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 seconds with polling every 25 ms; once it passes, the assertion fails the
        // test.
        long deadline = System.currentTimeMillis() + 20_000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "wachten duurde te lang");
            Thread.sleep(25L);
        }
    }

    private static boolean hasCanvas(Component component) {
        // && binds tighter than ||, so a Canvas matches directly, and only containers are
        // searched, depth first.
        return component instanceof Canvas || component instanceof Container container
                && Arrays.stream(container.getComponents()).anyMatch(ImpactEmbedderTest::hasCanvas);
    }
}
