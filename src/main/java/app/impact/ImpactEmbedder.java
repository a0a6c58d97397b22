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
import com.vainbot.servers.impact.protocol.ImpactOpcodes;
import com.vainbot.ui.DashboardFrame.DashboardLogger;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class ImpactEmbedder implements ServerRuntime {
    static final Set<Integer> ALLOWED_MENU_OPCODES;

    static {
        var allowed = new LinkedHashSet<Integer>();
        ImpactOpcodes.ALL.forEach(opcode -> allowed.add(opcode.value()));
        allowed.add(516);
        ALLOWED_MENU_OPCODES = Collections.unmodifiableSet(allowed);
    }

    private final ServerProfile profile;
    private final DashboardLogger logger;
    private final OverlayHandler overlay;
    private final AtomicLong tickCounter = new AtomicLong();
    private final AtomicLong lastActionNanos = new AtomicLong();
    private final Object stateLock = new Object();
    private volatile ServerRuntimeState runtimeState = ServerRuntimeState.DISCONNECTED;
    private volatile URLClassLoader classLoader;
    private volatile JFrame frame;
    private volatile Thread bootstrapThread;
    private volatile ClientBridge bridge;

    public ImpactEmbedder(ServerProfile profile, DashboardLogger logger) {
        this.profile = profile;
        this.logger = logger;
        this.overlay = new OverlayHandler();
    }

    @Override public ServerProfile getProfile() { return profile; }
    @Override public ServerRuntimeState getRuntimeState() { return runtimeState; }

    @Override
    public void start() {
        synchronized (stateLock) {
            if (runtimeState == ServerRuntimeState.LAUNCHING
                    || runtimeState == ServerRuntimeState.RUNNING
                    || runtimeState == ServerRuntimeState.CONNECTED) return;
            runtimeState = ServerRuntimeState.LAUNCHING;
            overlay.showStatus("Impact starten...");
            bootstrapThread = new Thread(this::runBootstrap, "VainBot-Impact-bootstrap");
            bootstrapThread.setDaemon(true);
            bootstrapThread.start();
        }
    }

    @Override
    public void stop() {
        synchronized (stateLock) {
            bridge = null;
            Thread thread = bootstrapThread;
            bootstrapThread = null;
            if (thread != null) thread.interrupt();
            JFrame oldFrame = frame;
            frame = null;
            if (oldFrame != null) {
                EventQueue.invokeLater(() -> {
                    Arrays.stream(oldFrame.getWindowListeners()).forEach(oldFrame::removeWindowListener);
                    Arrays.stream(oldFrame.getComponentListeners()).forEach(oldFrame::removeComponentListener);
                    oldFrame.dispose();
                });
            }
            URLClassLoader loader = classLoader;
            classLoader = null;
            if (loader != null && (thread == null || !thread.isAlive())) {
                try {
                    loader.close();
                } catch (IOException exception) {
                    logger.warn("Impact", "Impact classloader kon niet netjes sluiten: " + rootMessage(exception));
                }
            }
            overlay.reset();
            runtimeState = ServerRuntimeState.STOPPED;
        }
    }

    @Override
    public GameState snapshot() {
        ClientBridge active = bridge;
        if (active == null) return GameState.empty().withTick(tickCounter.incrementAndGet());
        try {
            GameState state = active.buildState(tickCounter.incrementAndGet());
            runtimeState = state.connected() ? ServerRuntimeState.CONNECTED : ServerRuntimeState.RUNNING;
            return state;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            logger.warn("Impact", "Impact snapshot mislukt: " + rootMessage(exception));
            return GameState.empty().withTick(tickCounter.incrementAndGet());
        }
    }

    @Override
    public ActionResult execute(BotAction action) {
        if (action.type() == ActionType.DEBUG_OVERLAY) return overlay.debugOverlay(action);
        if (action.type() == ActionType.SCRIPT_PAINT) return overlay.scriptPaint(action);
        if (action.type() == ActionType.KEYBOARD) return overlay.keyboard(action);
        ClientBridge active = bridge;
        if (active == null) return ActionResult.rejected("Impact hooks zijn nog niet gereed.");
        long now = System.nanoTime();
        long previous = lastActionNanos.get();
        if (previous != 0L && now - previous < 20_000_000L) {
            return ActionResult.rejected("Impact action rate limit: maximaal 50 acties per seconde.");
        }
        lastActionNanos.set(now);
        try {
            return switch (action.type()) {
                case INTERACT_NPC -> active.interactNpc(action);
                case INTERACT_PLAYER -> active.interactPlayer(action);
                case INTERACT_OBJECT -> active.interactObject(action);
                case INTERACT_GROUND_ITEM -> active.interactGroundItem(action);
                case INTERACT_ITEM, USE_ITEM -> active.useItem(action);
                case INTERACT_WIDGET -> active.interactWidget(action);
                case ITEM_ON_ITEM -> active.itemOnItem(action);
                case ITEM_ON_NPC -> active.itemOnNpc(action);
                case ITEM_ON_OBJECT -> active.itemOnObject(action);
                case MOVE_TO -> active.moveTo(action);
                case TOGGLE_PRAYER -> active.togglePrayer(action);
                case MENU_ACTION -> active.menuAction(action);
                case STOP -> ActionResult.accepted("Stop acknowledged.");
                default -> ActionResult.rejected("Impact action is nog niet gekoppeld: " + action.type());
            };
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return ActionResult.rejected("Impact action mislukt: " + rootMessage(exception));
        }
    }

    @Override
    public void close() { stop(); }

    private void runBootstrap() {
        URLClassLoader loader = null;
        try {
            Path clientJar = profile.clientJar().orElseThrow(() -> new IllegalStateException("Impact profile mist client.jar"));
            Path workingDirectory = profile.workingDirectory().orElseGet(() -> {
                String appData = System.getenv("APPDATA");
                return appData == null || appData.isBlank()
                        ? Path.of(System.getProperty("user.home"), ".impact")
                        : Path.of(appData, "Impact AppData");
            }).toAbsolutePath().normalize();
            String launcherProperty = profile.property("client.launcher", "");
            Path launcherJar = launcherProperty.isBlank()
                    ? Path.of(System.getProperty("user.home"), "Desktop", "Impact.jar")
                    : Path.of(launcherProperty).toAbsolutePath().normalize();
            if (!Files.isRegularFile(clientJar)) throw new IOException("Impact client ontbreekt; voer ./gradlew syncImpactClient uit: " + clientJar);
            if (!Files.isRegularFile(launcherJar)) throw new IOException("Impact launcher ontbreekt: " + launcherJar);
            if (!Files.isRegularFile(workingDirectory.resolve("client-sha1.dat"))) {
                throw new IOException("Impact metadata ontbreekt: " + workingDirectory.resolve("client-sha1.dat"));
            }
            Map<String, String> hashes = loadClientHashes(launcherJar, workingDirectory);
            Map<?, ?> fileHashes = scanFileHashes(launcherJar, workingDirectory);
            Map<String, String> hooks = loadHooks();
            loader = new URLClassLoader(new URL[]{clientJar.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
            synchronized (stateLock) {
                if (bootstrapThread != Thread.currentThread()) return;
                classLoader = loader;
            }
            Thread.currentThread().setContextClassLoader(loader);
            JFrame targetFrame;
            if (EventQueue.isDispatchThread()) {
                targetFrame = createFrame();
            } else {
                var holder = new JFrame[1];
                EventQueue.invokeAndWait(() -> holder[0] = createFrame());
                targetFrame = holder[0];
            }
            synchronized (stateLock) {
                if (bootstrapThread != Thread.currentThread()) {
                    EventQueue.invokeLater(targetFrame::dispose);
                    return;
                }
                frame = targetFrame;
            }
            Class<?> applicationClass = loader.loadClass(hooks.get("class.application").replace('/', '.'));
            Constructor<?> applicationConstructor = applicationClass.getConstructor(JFrame.class, Map.class, Path.class, int.class);
            Object application = applicationConstructor.newInstance(targetFrame, hashes, workingDirectory, 0);
            ClientBridge newBridge = new ClientBridge(loader, application, hooks);
            synchronized (stateLock) {
                if (bootstrapThread != Thread.currentThread()) return;
                bridge = newBridge;
            }
            EventQueue.invokeAndWait(() -> {
                targetFrame.addNotify();
                targetFrame.validate();
            });
            Canvas canvas = newBridge.canvas;
            Thread reparentThread = new Thread(() -> {
                long deadline = System.currentTimeMillis() + 20_000L;
                try {
                    while (System.currentTimeMillis() < deadline && !Thread.currentThread().isInterrupted()) {
                        Container oldParent = canvas.getParent();
                        if (canvas.isDisplayable() && oldParent != null && SwingUtilities.getWindowAncestor(canvas) == targetFrame) {
                            var surface = new JPanel(new BorderLayout());
                            surface.setPreferredSize(canvas.getPreferredSize());
                            EventQueue.invokeLater(() -> {
                                Container currentParent = canvas.getParent();
                                if (currentParent != null) currentParent.remove(canvas);
                                surface.add(canvas, BorderLayout.CENTER);
                                overlay.attach(surface);
                                canvas.requestFocusInWindow();
                            });
                            return;
                        }
                        Thread.sleep(25L);
                    }
                    logger.warn("Impact", "Impact canvas kon niet naar het VainBot-oppervlak worden verplaatst.");
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
            }, "VainBot-Impact-canvas");
            reparentThread.setDaemon(true);
            reparentThread.start();
            synchronized (stateLock) {
                if (bootstrapThread != Thread.currentThread()) return;
                runtimeState = ServerRuntimeState.RUNNING;
            }
            logger.info("Impact", "Impact client v" + profile.clientVersion().orElse(-1) + " ingebed; "
                    + hooks.size() + " hooks geladen.");
            // accept krijgt een Object[] met de file-hash map als enig argument.
            applicationClass.getMethod("accept", Object.class).invoke(application, new Object[]{new Object[]{fileHashes}});
        } catch (InvocationTargetException invocationTargetException) {
            onStartFailure(invocationTargetException.getTargetException());
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            onStartFailure(interruptedException);
        } catch (ReflectiveOperationException | IOException | RuntimeException exception) {
            onStartFailure(exception);
        } finally {
            // Na stop() sluit deze thread zijn eigen classloader; stop() laat dat aan een levende thread over.
            synchronized (stateLock) {
                if (bootstrapThread == Thread.currentThread()) {
                    bootstrapThread = null;
                } else if (loader != null) {
                    try {
                        loader.close();
                    } catch (IOException exception) {
                        logger.warn("Impact", "Impact classloader kon niet netjes sluiten: " + rootMessage(exception));
                    }
                }
            }
        }
    }

    private static JFrame createFrame() {
        var frame = new JFrame("Impact - embedded by VainBot");
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setSize(OverlayHandler.defaultSize());
        frame.setLocationRelativeTo(null);
        return frame;
    }

    private static Map<String, String> loadClientHashes(Path launcherJar, Path workingDirectory)
            throws IOException, ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Properties hashes = new Properties();
        try (InputStream input = new GZIPInputStream(Files.newInputStream(workingDirectory.resolve("client-sha1.dat")))) {
            hashes.load(input);
        }
        Map<String, String> clientHashes = new LinkedHashMap<>();
        for (String key : hashes.stringPropertyNames()) {
            clientHashes.put(key, hashes.getProperty(key));
        }
        try (URLClassLoader launcherLoader = new URLClassLoader(new URL[]{launcherJar.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            launcherLoader.loadClass("local.loader.N").getMethod("w", Map.class).invoke(null, clientHashes);
        }
        return Map.copyOf(clientHashes);
    }

    private static Map<?, ?> scanFileHashes(Path launcherJar, Path workingDirectory)
            throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        try (URLClassLoader launcherLoader = new URLClassLoader(new URL[]{launcherJar.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            Class<?> jdkClass = launcherLoader.loadClass("local.loader.F");
            Object jdk = jdkClass.getMethod("w").invoke(null);
            if (jdk == null) throw new IllegalStateException("Impact launcher ondersteunt deze Java-runtime niet");
            Class<?> runnerClass = launcherLoader.loadClass("local.loader.R");
            Constructor<?> runnerConstructor = runnerClass.getDeclaredConstructor(jdkClass, File.class);
            runnerConstructor.setAccessible(true);
            Object runner = runnerConstructor.newInstance(jdk, workingDirectory.toFile());
            Object scanner = accessField(runnerClass, "w").get(runner);
            if (scanner instanceof Thread thread) {
                thread.start();
                thread.join();
            }
            Object hashes = accessField(runnerClass, "A").get(runner);
            if (!(hashes instanceof Map<?, ?> hashMap)) throw new IllegalStateException("Impact launcher leverde geen file-hash map");
            return Map.copyOf(hashMap);
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Impact file-hash scan onderbroken", interruptedException);
        }
    }

    private static Map<String, String> loadHooks() throws IOException {
        Path file = Path.of("servers", "impact", "config", "hooks.properties").toAbsolutePath().normalize();
        Properties properties = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream input = Files.newInputStream(file)) { properties.load(input); }
        } else {
            try (InputStream input = ImpactEmbedder.class.getClassLoader().getResourceAsStream("servers/impact/config/hooks.properties")) {
                if (input == null) throw new IOException("Gebundelde Impact hooks ontbreken");
                properties.load(input);
            }
        }
        if (!Boolean.parseBoolean(properties.getProperty("client.compatible", "false"))) {
            throw new IOException("Impact hooks zijn niet compatibel; voer ./gradlew autoUpdateImpactHooks uit");
        }
        Map<String, String> hooks = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("class.") || key.startsWith("field.") || key.startsWith("method.")) {
                hooks.put(key, properties.getProperty(key));
            }
        }
        return Map.copyOf(hooks);
    }

    private void onStartFailure(Throwable throwable) {
        if (bootstrapThread != Thread.currentThread()) return;
        bridge = null;
        runtimeState = ServerRuntimeState.ERROR;
        overlay.reset();
        logger.error("Impact", "Impact kon niet starten: " + rootMessage(throwable), throwable);
    }

    @Override public JComponent getComponent() { return overlay; }

    static Class<?> loadHookClass(
            Map<String, String> hooks,
            ClassLoader loader,
            String key
    ) throws ClassNotFoundException {
        return loader.loadClass(getHook(hooks, key).replace('/', '.'));
    }

    static Class<?> loadOptionalHookClass(
            Map<String, String> hooks,
            ClassLoader loader,
            String key
    ) throws ClassNotFoundException {
        String name = hooks.get(key);
        return name == null || name.isBlank() ? null : loader.loadClass(name.replace('/', '.'));
    }

    static String getHook(Map<String, String> hooks, String key) {
        String value = hooks.get(key);
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("Impact hook ontbreekt: " + key);
        }
        return value;
    }

    private static Field accessField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Field findField(Class<?> owner, String name, Class<?> type) throws NoSuchFieldException {
        for (Field field : owner.getDeclaredFields()) {
            if (field.getName().equals(name) && field.getType() == type) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new NoSuchFieldException(owner.getName() + "." + name + ":" + type.getTypeName());
    }

    static Class<?> arrayClassOf(Class<?> componentType) {
        return Array.newInstance(componentType, 0).getClass();
    }

    static Method findMethod(Class<?> owner, String name, Class<?>... parameters) throws NoSuchMethodException {
        Method method = owner.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }

    static List<Field> allFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        while (type != null && type != Object.class) {
            fields.addAll(Arrays.asList(type.getDeclaredFields()));
            type = type.getSuperclass();
        }
        return fields;
    }
    static List<String> collectStringFields(Object value) {
        List<String> result = new ArrayList<>();
        for (Field field : value.getClass().getFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                try {
                    String string = toStringValue(field.get(value));
                    if (!string.isBlank() && !result.contains(string)) result.add(string);
                } catch (IllegalAccessException ignored) { }
            }
        }
        return List.copyOf(result);
    }

    static List<String> firstStringArray(Object value) {
        for (Field field : value.getClass().getFields()) {
            if (field.getType() == String[].class && !Modifier.isStatic(field.getModifiers())) {
                try {
                    Object raw = field.get(value);
                    List<String> values = raw instanceof String[] array
                            ? Arrays.stream(array).filter(item -> item != null && !item.isBlank()).toList()
                            : List.of();
                    if (!values.isEmpty()) return List.copyOf(values);
                } catch (IllegalAccessException ignored) { }
            }
        }
        return List.of();
    }
    static List<String> toStringList(Object value) {
        if (!(value instanceof String[] array)) return List.of();
        List<String> result = new ArrayList<>(array.length);
        for (String item : array) result.add(item == null ? "" : item);
        return List.copyOf(result);
    }

    static int percent(int current, int maximum) {
        if (maximum <= 0) return -1;
        return Math.max(0, Math.min(100, (current * 100) / maximum));
    }

    static int toInt(Object value) {
        return value instanceof Number number ? number.intValue() : 0;
    }

    static String toStringValue(Object value) {
        return value instanceof String string ? string : "";
    }

    static Integer attributeInt(BotAction action, String key) {
        String raw = action.attributes().get(key);
        if (raw == null || raw.isBlank()) return null;
        try {
            return Integer.valueOf(raw.trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    static int attributeIntOr(BotAction action, String key, int fallback) {
        Integer value = attributeInt(action, key);
        return value == null ? fallback : value;
    }

    static long attributeLongOr(BotAction action, String key, long fallback) {
        String raw = action.attributes().get(key);
        if (raw == null || raw.isBlank()) return fallback;
        try {
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    static boolean isInSceneRange(int localCoordinate) {
        return localCoordinate >= 0 && localCoordinate < 104;
    }

    static String normalizeKey(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
    private static String rootMessage(Throwable exception) {
        Throwable current = exception;
        while (current.getCause() != null && current.getCause() != current) current = current.getCause();
        String message = current.getMessage();
        return message == null || message.isBlank() ? current.getClass().getSimpleName() : message;
    }

    /** Reflectieve brug naar de ingebedde Impact-client. */
    static final class ClientBridge {
        private final ClassLoader loader;
        private final Object client;
        private final Class<?> clientClass;
        private final Class<?> actorClass;
        private final Class<?> playerClass;
        private final Class<?> npcClass;
        private final Class<?> definitionBaseClass;
        private final Class<?> widgetClass;
        private final Class<?> widgetContainerClass;
        private final Class<?> skillsClass;
        private final Class<?> itemDefinitionClass;
        private final Class<?> objectDefinitionClass;
        private final Field localPlayerField;
        private final Field playersField;
        private final Field npcsField;
        private final Field playerIndexField;
        private final Field playerActionsField;
        private final Field npcIndexField;
        private final Field npcDefinitionField;
        private final Field definitionIdField;
        private final Field definitionNameField;
        private final Field definitionActionsField;
        private final Field pathXField;
        private final Field pathYField;
        private final Field baseXField;
        private final Field baseYField;
        private final Field planeField;
        private final Field menuParam0Field;
        private final Field menuParam1Field;
        private final Field menuOpcodeField;
        private final Field menuIdentifierField;
        private final Field menuTagField;
        private final Field widgetInstancesField;
        private final Field widgetIdField;
        private final Field widgetContainerField;
        private final Field widgetQuantitiesField;
        private final Field widgetItemIdsField;
        private final Field skillNamesField;
        private final Field skillRealField;
        private final Field skillBoostedField;
        private final Field skillExperienceField;
        private final Field sceneField;
        private final Field sceneTilesField;
        private final Field itemNameField;
        private final Field itemActionsField;
        private final Field objectNameField;
        private final Field objectActionsField;
        private final Method playerNameMethod;
        private final Method npcNameMethod;
        private final Method healthCurrentMethod;
        private final Method healthMaxMethod;
        private final Method doMenuActionMethod;
        private final Method walkMethod;
        private final Method itemLookupMethod;
        private final Method objectLookupMethod;
        final Canvas canvas;
        private final Object menuLock = new Object();

        ClientBridge(ClassLoader loader, Object application, Map<String, String> hooks)
                throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
            this.loader = loader;
            clientClass = loadHookClass(hooks, loader, "class.client");
            actorClass = loadHookClass(hooks, loader, "class.actor");
            playerClass = loadHookClass(hooks, loader, "class.player");
            npcClass = loadHookClass(hooks, loader, "class.npc");
            definitionBaseClass = loadHookClass(hooks, loader, "class.definition-base");
            widgetClass = loadHookClass(hooks, loader, "class.widget");
            widgetContainerClass = loadHookClass(hooks, loader, "class.widget-container");
            skillsClass = loadHookClass(hooks, loader, "class.skills");
            itemDefinitionClass = loadHookClass(hooks, loader, "class.item-definition");
            objectDefinitionClass = loadHookClass(hooks, loader, "class.object-definition");
            Class<?> applicationClass = loadHookClass(hooks, loader, "class.application");
            Class<?> uiClass = loadHookClass(hooks, loader, "class.ui");
            Class<?> npcDefinitionClass = loadHookClass(hooks, loader, "class.npc-definition");
            client = findField(applicationClass, getHook(hooks, "field.application.client"), clientClass).get(application);
            Object ui = findField(applicationClass, getHook(hooks, "field.application.ui"), uiClass).get(application);
            canvas = (Canvas) findField(uiClass, getHook(hooks, "field.ui.canvas"), Canvas.class).get(ui);

            localPlayerField = findField(clientClass, getHook(hooks, "field.client.local-player"), playerClass);
            playersField = findField(clientClass, getHook(hooks, "field.client.players"), arrayClassOf(playerClass));
            npcsField = findField(clientClass, getHook(hooks, "field.client.npcs"), arrayClassOf(npcClass));
            playerIndexField = findField(playerClass, getHook(hooks, "field.player.index"), int.class);
            playerActionsField = findField(clientClass, getHook(hooks, "field.client.player-actions"), String[].class);
            npcIndexField = findField(npcClass, getHook(hooks, "field.npc.index"), int.class);
            npcDefinitionField = findField(npcClass, getHook(hooks, "field.npc.definition"), npcDefinitionClass);
            definitionIdField = findField(definitionBaseClass, getHook(hooks, "field.definition.id"), int.class);
            definitionNameField = findField(definitionBaseClass, getHook(hooks, "field.definition.name"), String.class);
            definitionActionsField = findField(definitionBaseClass, getHook(hooks, "field.definition.actions"), String[].class);
            pathXField = findField(actorClass, getHook(hooks, "field.actor.path-x"), int[].class);
            pathYField = findField(actorClass, getHook(hooks, "field.actor.path-y"), int[].class);
            baseXField = findField(clientClass, getHook(hooks, "field.client.base-x"), int.class);
            baseYField = findField(clientClass, getHook(hooks, "field.client.base-y"), int.class);
            planeField = findField(clientClass, getHook(hooks, "field.client.plane"), int.class);
            menuParam0Field = findField(clientClass, getHook(hooks, "field.menu.param0"), int[].class);
            menuParam1Field = findField(clientClass, getHook(hooks, "field.menu.param1"), int[].class);
            menuOpcodeField = findField(clientClass, getHook(hooks, "field.menu.opcode"), int[].class);
            menuIdentifierField = findField(clientClass, getHook(hooks, "field.menu.identifier"), int[].class);
            menuTagField = findField(clientClass, getHook(hooks, "field.menu.tag"), long[].class);

            widgetInstancesField = findField(widgetClass, getHook(hooks, "field.widget.instances"), arrayClassOf(widgetClass));
            widgetIdField = findField(widgetClass, getHook(hooks, "field.widget.id"), int.class);
            widgetContainerField = findField(widgetClass, getHook(hooks, "field.widget.container"), widgetContainerClass);
            widgetQuantitiesField = findField(widgetContainerClass, getHook(hooks, "field.widget-container.quantities"), int[].class);
            widgetItemIdsField = findField(widgetContainerClass, getHook(hooks, "field.widget-container.item-ids"), int[].class);

            skillNamesField = findField(skillsClass, getHook(hooks, "field.skills.names"), String[].class);
            skillRealField = findField(skillsClass, getHook(hooks, "field.skills.real"), int[].class);
            skillBoostedField = findField(skillsClass, getHook(hooks, "field.skills.boosted"), int[].class);
            skillExperienceField = findField(skillsClass, getHook(hooks, "field.skills.experience"), int[].class);
            Class<?> sceneClass = loadOptionalHookClass(hooks, loader, "class.scene");
            Class<?> sceneTileClass = loadOptionalHookClass(hooks, loader, "class.scene-tile");
            sceneField = sceneClass == null
                    ? null
                    : findField(clientClass, getHook(hooks, "field.client.scene"), sceneClass);
            sceneTilesField = sceneClass == null || sceneTileClass == null
                    ? null
                    : findField(
                    sceneClass,
                    getHook(hooks, "field.scene.tiles"),
                    Array.newInstance(sceneTileClass, 0, 0, 0).getClass()
            );

            Class<?> itemDefinitionBaseClass = loadHookClass(hooks, loader, "class.item-definition-base");
            itemNameField = findField(itemDefinitionBaseClass, getHook(hooks, "field.item-definition.name"), String.class);
            itemActionsField = findField(itemDefinitionBaseClass, getHook(hooks, "field.item-definition.inventory-actions"), String[].class);
            Class<?> objectDefinitionBaseClass = loadHookClass(hooks, loader, "class.object-definition-base");
            objectNameField = findField(objectDefinitionBaseClass, getHook(hooks, "field.object-definition.name"), String.class);
            objectActionsField = findField(objectDefinitionBaseClass, getHook(hooks, "field.object-definition.actions"), String[].class);
            playerNameMethod = findMethod(playerClass, getHook(hooks, "method.player.name"));
            npcNameMethod = findMethod(npcClass, getHook(hooks, "method.npc.name"));
            healthCurrentMethod = findMethod(actorClass, getHook(hooks, "method.actor.health-current"));
            healthMaxMethod = findMethod(actorClass, getHook(hooks, "method.actor.health-maximum"));
            doMenuActionMethod = findMethod(clientClass, getHook(hooks, "method.menu.do-action"), int.class);
            walkMethod = findMethod(clientClass, getHook(hooks, "method.client.walk"),
                    int.class, int.class, int.class, int.class, int.class, int.class,
                    int.class, int.class, int.class, boolean.class, int.class);
            itemLookupMethod = findMethod(itemDefinitionClass, getHook(hooks, "method.item-definition.lookup"), int.class);
            objectLookupMethod = findMethod(objectDefinitionClass, getHook(hooks, "method.object-definition.lookup"), int.class);
        }

        GameState buildState(long tick) throws IllegalAccessException, InvocationTargetException {
            Object local = localPlayerField.get(null);
            boolean inGame = local != null;
            int plane = planeField.getInt(client);
            WorldPoint localLocation = readPosition(local, plane);
            String localName = local == null ? "" : toStringValue(playerNameMethod.invoke(local));
            int health = local == null ? 0 : toInt(healthCurrentMethod.invoke(local));
            int maxHealth = local == null ? 0 : toInt(healthMaxMethod.invoke(local));
            List<GamePlayer> players = readPlayers(local, plane);
            List<GameNpc> npcs = readNpcs(plane);
            List<GameItem> inventory = readInventory(3214);
            List<GameItem> equipment = readInventory(1688);
            SceneContents sceneContents = sceneField == null || sceneTilesField == null || localLocation.equals(WorldPoint.ZERO)
                    ? SceneContents.EMPTY
                    : collectSceneContents(localLocation, plane);
            Map<String, Integer> skills = readSkillMap(skillBoostedField);
            Map<String, Integer> realSkills = readSkillMap(skillRealField);
            Map<String, Integer> experience = readSkillMap(skillExperienceField);
            GameState base = new GameState(
                    tick, inGame, localName, health, maxHealth, localLocation, players,
                    npcs.stream().map(GameNpc::name).filter(name -> !name.isBlank()).toList(),
                    inventory.stream().map(GameItem::name).filter(name -> !name.isBlank()).toList(),
                    npcs, inventory, equipment, sceneContents.groundItems(), sceneContents.objects(),
                    skills, realSkills, experience
            );
            Object widgetGraph = widgetInstancesField.get(null);
            List<GameWidget> widgets;
            if (widgetGraph == null) {
                widgets = List.of();
            } else {
                List<GameWidget> result = new ArrayList<>();
                int maximum = Math.min(Array.getLength(widgetGraph), 8192);
                for (int index = 0; index < maximum; index++) {
                    Object widget = Array.get(widgetGraph, index);
                    if (widget == null) continue;
                    int id = widgetIdField.getInt(widget);
                    List<String> actions = collectStringFields(widget);
                    List<String> texts = firstStringArray(widget);
                    int itemId = -1;
                    int quantity = 0;
                    Object container = widgetContainerField.get(widget);
                    if (container != null) {
                        int[] ids = (int[]) widgetItemIdsField.get(container);
                        int[] quantities = (int[]) widgetQuantitiesField.get(container);
                        if (ids.length == 1 && ids[0] > 0) {
                            itemId = ids[0] - 1;
                            quantity = quantities.length == 0 ? 1 : quantities[0];
                        }
                    }
                    result.add(new GameWidget(
                            id, id >>> 16, id & 0xFFFF, index, -1,
                            actions.isEmpty() ? "" : actions.get(0),
                            actions.size() < 2 ? "" : actions.get(1),
                            true, false, itemId, quantity, texts
                    ));
                }
                widgets = List.copyOf(result);
            }
            return base.withWidgets(widgets);
        }

        private List<GamePlayer> readPlayers(Object local, int plane) throws IllegalAccessException, InvocationTargetException {
            Object array = playersField.get(client);
            if (array == null) return List.of();
            List<GamePlayer> result = new ArrayList<>();
            List<String> actions = toStringList(playerActionsField.get(client));
            for (int index = 0; index < Array.getLength(array); index++) {
                Object player = Array.get(array, index);
                if (player == null) continue;
                int serverIndex = playerIndexField.getInt(player);
                int current = toInt(healthCurrentMethod.invoke(player));
                int maximum = toInt(healthMaxMethod.invoke(player));
                result.add(new GamePlayer(
                        serverIndex, -1, toStringValue(playerNameMethod.invoke(player)), -1,
                        percent(current, maximum), -1, -1, player == local, readPosition(player, plane), actions
                ));
            }
            return List.copyOf(result);
        }

        private List<GameNpc> readNpcs(int plane) throws IllegalAccessException, InvocationTargetException {
            Object array = npcsField.get(client);
            if (array == null) return List.of();
            List<GameNpc> result = new ArrayList<>();
            for (int index = 0; index < Array.getLength(array); index++) {
                Object npc = Array.get(array, index);
                if (npc == null) continue;
                Object definition = npcDefinitionField.get(npc);
                int current = toInt(healthCurrentMethod.invoke(npc));
                int maximum = toInt(healthMaxMethod.invoke(npc));
                String name = toStringValue(npcNameMethod.invoke(npc));
                if (name.isBlank() && definition != null) name = toStringValue(definitionNameField.get(definition));
                result.add(new GameNpc(
                        npcIndexField.getInt(npc), definition == null ? -1 : definitionIdField.getInt(definition),
                        name, -1, percent(current, maximum), -1, -1,
                        maximum > 0 && current <= 0, false, readPosition(npc, plane),
                        definition == null ? List.of() : toStringList(definitionActionsField.get(definition))
                ));
            }
            return List.copyOf(result);
        }

        private WorldPoint readPosition(Object actor, int plane) throws IllegalAccessException {
            if (actor == null) return WorldPoint.ZERO;
            int[] xs = (int[]) pathXField.get(actor);
            int[] ys = (int[]) pathYField.get(actor);
            if (xs.length == 0 || ys.length == 0) return WorldPoint.ZERO;
            return new WorldPoint(baseXField.getInt(null) + xs[0], baseYField.getInt(null) + ys[0], plane);
        }

        private List<GameItem> readInventory(int parentId) throws IllegalAccessException, InvocationTargetException {
            Object graph = widgetInstancesField.get(null);
            if (graph == null || parentId < 0 || parentId >= Array.getLength(graph)) return List.of();
            Object widget = Array.get(graph, parentId);
            if (widget == null) return List.of();
            Object container = widgetContainerField.get(widget);
            if (container == null) return List.of();
            int[] ids = (int[]) widgetItemIdsField.get(container);
            int[] quantities = (int[]) widgetQuantitiesField.get(container);
            int maximum = Math.min(ids.length, quantities.length);
            List<GameItem> result = new ArrayList<>();
            for (int slot = 0; slot < maximum; slot++) {
                int itemId = ids[slot] - 1;
                if (itemId < 0) continue;
                Object definition = itemLookupMethod.invoke(null, itemId);
                String name = definition == null ? "Item " + itemId : toStringValue(itemNameField.get(definition));
                List<String> actions = definition == null ? List.of() : toStringList(itemActionsField.get(definition));
                result.add(new GameItem(slot, itemId, name, Math.max(1, quantities[slot]), actions));
            }
            return List.copyOf(result);
        }

        private Map<String, Integer> readSkillMap(Field levelField) throws IllegalAccessException {
            String[] names = (String[]) skillNamesField.get(null);
            int[] levels = (int[]) levelField.get(null);
            int count = Math.min(names.length, levels.length);
            Map<String, Integer> values = new LinkedHashMap<>();
            for (int index = 0; index < count; index++) {
                if (names[index] != null && !names[index].isBlank()) values.put(names[index].trim().toUpperCase(Locale.ROOT), levels[index]);
            }
            return Map.copyOf(values);
        }

        private SceneContents collectSceneContents(WorldPoint center, int plane) throws IllegalAccessException {
            Object scene = sceneField.get(client);
            if (scene == null) return SceneContents.EMPTY;
            Object tiles = sceneTilesField.get(scene);
            if (tiles == null || plane < 0 || plane >= Array.getLength(tiles)) {
                return SceneContents.EMPTY;
            }
            Object planeTiles = Array.get(tiles, plane);
            int localX = center.x() - baseXField.getInt(null);
            int localY = center.y() - baseYField.getInt(null);
            int minX = Math.max(0, localX - 16);
            int maxX = Math.min(103, localX + 16);
            int minY = Math.max(0, localY - 16);
            int maxY = Math.min(103, localY + 16);
            List<GroundItem> groundItems = new ArrayList<>();
            List<GameObject> objects = new ArrayList<>();
            for (int x = minX; x <= maxX; x++) {
                if (x >= Array.getLength(planeTiles)) break;
                Object rowObject = Array.get(planeTiles, x);
                if (rowObject == null) continue;
                for (int y = minY; y <= maxY; y++) {
                    if (y >= Array.getLength(rowObject)) break;
                    Object tile = Array.get(rowObject, y);
                    if (tile == null) continue;
                    WorldPoint position = new WorldPoint(
                            baseXField.getInt(null) + x,
                            baseYField.getInt(null) + y,
                            plane
                    );

                    Object groundPile = findRenderable(tile);
                    if (groundPile != null) {
                        for (Field field : allFields(groundPile.getClass())) {
                            if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                            try {
                                field.setAccessible(true);
                                Object item = field.get(groundPile);
                                if (item == null) continue;
                                List<Field> numericFields = Arrays.stream(item.getClass().getFields())
                                        .filter(candidate -> candidate.getType() == int.class)
                                        .toList();
                                if (numericFields.size() >= 2) {
                                    int itemId = numericFields.get(0).getInt(item);
                                    int quantity = Math.max(1, numericFields.get(1).getInt(item));
                                    groundItems.add(new GroundItem(
                                            itemId, itemName(itemId), quantity, position, List.of("Take")
                                    ));
                                }
                            } catch (IllegalAccessException ignored) {
                            }
                        }
                    }
                    for (Field field : allFields(tile.getClass())) {
                        if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                        try {
                            field.setAccessible(true);
                            Object value = field.get(tile);
                            if (value == null || value == groundPile || value.getClass() == tile.getClass()) continue;
                            if (value.getClass().isArray()) {
                                for (int index = 0; index < Array.getLength(value); index++) {
                                    collectObject(objects, Array.get(value, index), position);
                                }
                            } else {
                                collectObject(objects, value, position);
                            }
                        } catch (IllegalAccessException ignored) {
                        }
                    }
                }
            }
            return new SceneContents(List.copyOf(groundItems), List.copyOf(objects));
        }

        private void collectObject(List<GameObject> objects, Object node, WorldPoint position)
                throws IllegalAccessException {
            if (node == null) return;
            Field tagField = Arrays.stream(node.getClass().getDeclaredFields())
                    .filter(field -> !Modifier.isStatic(field.getModifiers()) && field.getType() == long.class)
                    .findFirst()
                    .orElse(null);
            if (tagField == null) return;
            tagField.setAccessible(true);
            long tag = tagField.getLong(node);
            // Het object-id staat in 15 bits vanaf bit 14 van de tag.
            int objectId = (int) ((tag >>> 14) & 0x7FFFL);
            if (objectId <= 0) return;
            String name = "Object " + objectId;
            List<String> actions = List.of("First", "Second", "Third", "Fourth", "Fifth");
            try {
                Object definition = objectLookupMethod.invoke(null, objectId);
                if (definition != null) {
                    String definitionName = toStringValue(objectNameField.get(definition));
                    if (!definitionName.isBlank()) name = definitionName;
                    actions = toStringList(objectActionsField.get(definition));
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            objects.add(new GameObject(
                    objectId, name, node.getClass().getSimpleName(), position, actions, tag
            ));
        }

        private static Object findRenderable(Object tile) {
            for (Field field : allFields(tile.getClass())) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(tile);
                    if (value == null) continue;
                    long itemFieldCount = Arrays.stream(value.getClass().getDeclaredFields())
                            .filter(candidate -> !Modifier.isStatic(candidate.getModifiers()))
                            .filter(candidate -> !candidate.getType().isPrimitive())
                            .filter(candidate -> Arrays.stream(candidate.getType().getFields())
                                    .filter(item -> item.getType() == int.class)
                                    .count() >= 2L)
                            .count();
                    if (itemFieldCount >= 3L) return value;
                } catch (IllegalAccessException ignored) {
                }
            }
            return null;
        }

        private String itemName(int itemId) {
            try {
                Object definition = itemLookupMethod.invoke(null, itemId);
                String name = definition == null
                        ? ""
                        : toStringValue(itemNameField.get(definition));
                return name.isBlank() ? "Item " + itemId : name;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return "Item " + itemId;
            }
        }
        ActionResult interactNpc(BotAction action) throws IllegalAccessException, InvocationTargetException {
            localPlayerField.get(null);
            List<GameNpc> npcs = readNpcs(planeField.getInt(client));
            GameNpc npc = findNpc(npcs, action);
            if (npc == null) return ActionResult.rejected("NPC niet gevonden: " + action.target());
            String option = action.attributes().getOrDefault("option", "First");
            int optionIndex = indexOfOption(npc.actions(), option);
            if (optionIndex < 0 || optionIndex >= ImpactOpcodes.OPCODES.npcOptionOpcodes().length) {
                return ActionResult.rejected("NPC-optie niet gevonden: " + option);
            }
            queueMenuAction(0, 0, ImpactOpcodes.OPCODES.npcOptionOpcodes()[optionIndex], npc.index(), npc.index());
            return ActionResult.accepted("NPC action queued: " + option + " -> " + npc.name());
        }

        ActionResult interactPlayer(BotAction action) throws IllegalAccessException, InvocationTargetException {
            Object local = localPlayerField.get(null);
            List<GamePlayer> players = readPlayers(local, planeField.getInt(client));
            Integer wantedIndex = attributeInt(action, "index");
            String wantedName = normalizeKey(action.target());
            GamePlayer player = players.stream()
                    .filter(candidate -> wantedIndex == null || wantedIndex < 0 || candidate.index() == wantedIndex)
                    .filter(candidate -> wantedName.isBlank() || normalizeKey(candidate.name()).equals(wantedName))
                    .findFirst()
                    .orElse(null);
            if (player == null || player.localPlayer()) return ActionResult.rejected("Speler niet gevonden: " + action.target());
            String option = action.attributes().getOrDefault("option", "First");
            int optionIndex = indexOfOption(player.actions(), option);
            if (optionIndex < 0 || optionIndex >= ImpactOpcodes.OPCODES.playerOptionOpcodes().length) {
                return ActionResult.rejected("Speleroptie niet gevonden: " + option);
            }
            queueMenuAction(0, 0, ImpactOpcodes.OPCODES.playerOptionOpcodes()[optionIndex], player.index(), player.index());
            return ActionResult.accepted("Player action queued: " + option + " -> " + player.name());
        }

        ActionResult useItem(BotAction action) throws IllegalAccessException, InvocationTargetException {
            List<GameItem> inventory = readInventory(3214);
            GameItem item = findItem(inventory, action, "slot", "id", action.target());
            if (item == null) return ActionResult.rejected("Inventory-item niet gevonden: " + action.target());
            String option = action.type() == ActionType.USE_ITEM ? "Use" : action.attributes().getOrDefault("option", "Use");
            int opcode;
            if (normalizeKey(option).equals("use")) {
                opcode = ImpactOpcodes.OPCODES.itemUseOpcode();
            } else {
                int optionIndex = indexOfOption(item.actions(), option);
                if (optionIndex < 0 || optionIndex >= ImpactOpcodes.OPCODES.itemOptionOpcodes().length) {
                    return ActionResult.rejected("Itemoptie niet gevonden: " + option + " op " + item.name());
                }
                opcode = ImpactOpcodes.OPCODES.itemOptionOpcodes()[optionIndex];
            }
            queueMenuAction(item.slot(), 3214, opcode, item.id(), item.id());
            return ActionResult.accepted("Item action queued: " + option + " -> " + item.name());
        }

        ActionResult interactWidget(BotAction action) throws IllegalAccessException, InvocationTargetException {
            Integer widgetId = attributeInt(action, "widgetId");
            Integer option = attributeInt(action, "option");
            if (widgetId == null || option == null) {
                return ActionResult.rejected("Widget action vereist widgetId en option");
            }
            int index = attributeIntOr(action, "index", -1);
            int opcode = attributeIntOr(action, "opcode", ImpactOpcodes.OPCODES.widgetActionOpcode());
            int identifier = attributeIntOr(action, "identifier", option);
            queueMenuAction(index, widgetId, opcode, identifier, identifier);
            return ActionResult.accepted("Widget action queued: widget=" + widgetId + " option=" + option);
        }
        ActionResult interactObject(BotAction action) throws IllegalAccessException, InvocationTargetException {
            SceneTarget target = resolveSceneTarget(action, "id", "x", "y", "identifier");
            if (target == null) return ActionResult.rejected("Object action vereist id, x en y: " + action.target());
            List<String> actions = objectOptions(target.id());
            int optionIndex = indexOfOption(actions, action.attributes().getOrDefault("option", "First"));
            if (optionIndex < 0 || optionIndex >= ImpactOpcodes.OPCODES.objectOptionOpcodes().length) {
                return ActionResult.rejected("Ongeldige objectoptie");
            }
            queueMenuAction(target.sceneX(), target.sceneY(), ImpactOpcodes.OPCODES.objectOptionOpcodes()[optionIndex], target.id(), target.tag());
            return ActionResult.accepted("Object action queued: " + action.target());
        }

        private List<String> objectOptions(int objectId) {
            try {
                Object definition = objectLookupMethod.invoke(null, objectId);
                return definition == null ? List.of("First", "Second", "Third", "Fourth", "Fifth")
                        : toStringList(objectActionsField.get(definition));
            } catch (ReflectiveOperationException | RuntimeException exception) {
                return List.of("First", "Second", "Third", "Fourth", "Fifth");
            }
        }

        ActionResult interactGroundItem(BotAction action) throws IllegalAccessException, InvocationTargetException {
            SceneTarget target = resolveSceneTarget(action, "id", "x", "y", "identifier");
            if (target == null) return ActionResult.rejected("Ground-item action vereist id, x en y: " + action.target());
            int optionIndex = indexOfOption(List.of("First", "Second", "Take", "Fourth", "Fifth"),
                    action.attributes().getOrDefault("option", "Take"));
            if (optionIndex < 0 || optionIndex >= ImpactOpcodes.OPCODES.groundItemOptionOpcodes().length) {
                return ActionResult.rejected("Ongeldige ground-itemoptie");
            }
            queueMenuAction(target.sceneX(), target.sceneY(), ImpactOpcodes.OPCODES.groundItemOptionOpcodes()[optionIndex], target.id(), target.id());
            return ActionResult.accepted("Ground-item action queued: " + action.target());
        }

        ActionResult itemOnItem(BotAction action) throws IllegalAccessException, InvocationTargetException {
            List<GameItem> inventory = readInventory(3214);
            GameItem first = findItem(inventory, action, "primarySlot", "primaryId", action.attributes().getOrDefault("primaryName", ""));
            GameItem second = findItem(inventory, action, "secondarySlot", "secondaryId", action.attributes().getOrDefault("secondaryName", ""));
            if (first == null || second == null) return ActionResult.rejected("Items voor item-on-item niet gevonden");
            queueMenuAction(first.slot(), 3214, ImpactOpcodes.OPCODES.itemUseOpcode(), first.id(), first.id());
            queueMenuAction(second.slot(), 3214, ImpactOpcodes.OPCODES.itemOnItemOpcode(), second.id(), second.id());
            return ActionResult.accepted("Item-on-item queued: " + first.name() + " -> " + second.name());
        }

        ActionResult itemOnNpc(BotAction action) throws IllegalAccessException, InvocationTargetException {
            List<GameItem> inventory = readInventory(3214);
            GameItem item = findItem(inventory, action, "itemSlot", "itemId", action.attributes().getOrDefault("itemName", ""));
            BotAction searchAction = BotAction.builder(ActionType.ITEM_ON_NPC, action.attributes().getOrDefault("npcName", action.target()))
                    .attribute("index", action.attributes().getOrDefault("npcIndex", "-1"))
                    .attribute("id", action.attributes().getOrDefault("npcId", "-1"))
                    .build();
            localPlayerField.get(null);
            GameNpc npc = findNpc(readNpcs(planeField.getInt(client)), searchAction);
            if (item == null || npc == null) return ActionResult.rejected("Item of NPC voor item-on-NPC niet gevonden");
            queueMenuAction(item.slot(), 3214, ImpactOpcodes.OPCODES.itemUseOpcode(), item.id(), item.id());
            queueMenuAction(0, 0, ImpactOpcodes.OPCODES.itemOnNpcOpcode(), npc.index(), npc.index());
            return ActionResult.accepted("Item-on-NPC queued: " + item.name() + " -> " + npc.name());
        }

        ActionResult itemOnObject(BotAction action) throws IllegalAccessException, InvocationTargetException {
            List<GameItem> inventory = readInventory(3214);
            GameItem item = findItem(inventory, action, "itemSlot", "itemId", action.attributes().getOrDefault("itemName", ""));
            SceneTarget target = resolveSceneTarget(action, "objectId", "x", "y", "identifier");
            if (item == null || target == null) return ActionResult.rejected("Item of object voor item-on-object niet gevonden");
            queueMenuAction(item.slot(), 3214, ImpactOpcodes.OPCODES.itemUseOpcode(), item.id(), item.id());
            queueMenuAction(target.sceneX(), target.sceneY(), ImpactOpcodes.OPCODES.itemOnObjectOpcode(), target.id(), target.tag());
            return ActionResult.accepted("Item-on-object queued: " + item.name() + " -> " + action.target());
        }

        ActionResult moveTo(BotAction action) throws IllegalAccessException, InvocationTargetException {
            Integer targetX = attributeInt(action, "x");
            Integer targetY = attributeInt(action, "y");
            int plane = planeField.getInt(client);
            int targetPlane = attributeIntOr(action, "plane", plane);
            if (targetX == null || targetY == null) return ActionResult.rejected("Move action vereist x en y");
            if (targetPlane != plane) return ActionResult.rejected("Kan niet naar een andere plane lopen");
            int localX = targetX - baseXField.getInt(null);
            int localY = targetY - baseYField.getInt(null);
            if (!isInSceneRange(localX) || !isInSceneRange(localY)) {
                return ActionResult.rejected("Bestemming ligt buiten de geladen scene");
            }
            WorldPoint local = readPosition(localPlayerField.get(null), plane);
            int startX = local.x() - baseXField.getInt(null);
            int startY = local.y() - baseYField.getInt(null);
            Object routed = walkMethod.invoke(client, 2,
                    startX, startY, 0, 0, 0, 0, 0, localY, Boolean.FALSE, localX);
            return Boolean.TRUE.equals(routed)
                    ? ActionResult.accepted("Move queued: " + targetX + "," + targetY + "," + targetPlane)
                    : ActionResult.rejected("Geen route naar bestemming");
        }

        ActionResult togglePrayer(BotAction action) throws IllegalAccessException, InvocationTargetException {
            int prayerId = prayerId(action.target());
            if (prayerId < 0) return ActionResult.rejected("Onbekend gebed: " + action.target());
            queueMenuAction(0, prayerId, ImpactOpcodes.OPCODES.toggleSettingOpcode(), 0, 0L);
            return ActionResult.accepted("Prayer toggle queued: " + action.target());
        }

        ActionResult menuAction(BotAction action) throws IllegalAccessException, InvocationTargetException {
            Integer identifier = attributeInt(action, "identifier");
            Integer opcode = attributeInt(action, "opcode");
            Integer param0 = attributeInt(action, "param0");
            Integer param1 = attributeInt(action, "param1");
            if (identifier == null || opcode == null || param0 == null || param1 == null) {
                return ActionResult.rejected("Menu action vereist identifier, opcode, param0 en param1");
            }
            if (!ALLOWED_MENU_OPCODES.contains(opcode)) {
                return ActionResult.rejected("Niet-toegestane Impact menu-opcode: " + opcode);
            }
            long tag = attributeLongOr(action, "tag", identifier);
            queueMenuAction(param0, param1, opcode, identifier, tag);
            return ActionResult.accepted("Menu action queued: opcode=" + opcode + " identifier=" + identifier);
        }

        private SceneTarget resolveSceneTarget(
                BotAction action,
                String primaryKey,
                String xKey,
                String yKey,
                String identifierKey
        ) throws IllegalAccessException {
            Integer id = attributeInt(action, primaryKey);
            Integer worldX = attributeInt(action, xKey);
            Integer worldY = attributeInt(action, yKey);
            long tag = attributeLongOr(action, identifierKey, id == null ? 0L : id.longValue());
            if (id == null || worldX == null || worldY == null) return null;
            int sceneX = worldX - baseXField.getInt(null);
            int sceneY = worldY - baseYField.getInt(null);
            if (!isInSceneRange(sceneX) || !isInSceneRange(sceneY)) return null;
            return new SceneTarget(id, sceneX, sceneY, tag);
        }

        private void queueMenuAction(int param0, int param1, int opcode, int identifier, long tag)
                throws IllegalAccessException, InvocationTargetException {
            if (!ALLOWED_MENU_OPCODES.contains(opcode)) {
                throw new IllegalArgumentException("Niet-toegestane Impact menu-opcode: " + opcode);
            }
            synchronized (menuLock) {
                int[] param0Array = (int[]) menuParam0Field.get(client);
                int[] param1Array = (int[]) menuParam1Field.get(client);
                int[] opcodeArray = (int[]) menuOpcodeField.get(client);
                int[] identifierArray = (int[]) menuIdentifierField.get(client);
                long[] tagArray = (long[]) menuTagField.get(client);
                if (param0Array.length == 0 || param1Array.length == 0 || opcodeArray.length == 0
                        || identifierArray.length == 0 || tagArray.length == 0) {
                    throw new IllegalStateException("Impact menu-arrays zijn nog niet geïnitialiseerd");
                }
                param0Array[0] = param0;
                param1Array[0] = param1;
                opcodeArray[0] = opcode;
                identifierArray[0] = identifier;
                tagArray[0] = tag;
                doMenuActionMethod.invoke(client, 0);
            }
        }

        private static GameNpc findNpc(List<GameNpc> npcs, BotAction action) {
            Integer index = attributeInt(action, "index");
            Integer id = attributeInt(action, "id");
            String name = normalizeKey(action.target());
            return npcs.stream()
                    .filter(candidate -> index == null || index < 0 || candidate.index() == index)
                    .filter(candidate -> id == null || id < 0 || candidate.id() == id)
                    .filter(candidate -> name.isBlank() || normalizeKey(candidate.name()).equals(name))
                    .findFirst()
                    .orElse(null);
        }

        private static GameItem findItem(List<GameItem> items, BotAction action, String slotKey, String idKey, String nameKey) {
            Integer slot = attributeInt(action, slotKey);
            Integer id = attributeInt(action, idKey);
            String name = normalizeKey(nameKey);
            return items.stream()
                    .filter(candidate -> slot == null || slot < 0 || candidate.slot() == slot)
                    .filter(candidate -> id == null || id < 0 || candidate.id() == id)
                    .filter(candidate -> name.isBlank() || normalizeKey(candidate.name()).equals(name))
                    .findFirst()
                    .orElse(null);
        }

        private static int indexOfOption(List<String> actions, String wanted) {
            String normalizedWanted = normalizeKey(wanted);
            for (int index = 0; index < actions.size(); index++) {
                if (normalizeKey(actions.get(index)).equals(normalizedWanted)) return index;
            }
            return switch (normalizedWanted) {
                case "first", "1", "option 1" -> 0;
                case "second", "2", "option 2" -> 1;
                case "third", "3", "option 3" -> 2;
                case "fourth", "4", "option 4" -> 3;
                case "fifth", "5", "option 5" -> 4;
                default -> -1;
            };
        }

        private static int prayerId(String target) {
            try {
                int numeric = Integer.parseInt(target == null ? "" : target.trim());
                return numeric > 0 ? numeric : -1;
            } catch (NumberFormatException ignored) {
                return switch (normalizeKey(target)) {
                    case "thick skin" -> 5609;
                    case "burst of strength" -> 5610;
                    case "clarity of thought" -> 5611;
                    case "rock skin" -> 5612;
                    case "superhuman strength" -> 5613;
                    case "improved reflexes" -> 5614;
                    case "rapid restore" -> 5615;
                    case "rapid heal" -> 5616;
                    case "protect item" -> 5617;
                    case "steel skin" -> 5618;
                    case "ultimate strength" -> 5619;
                    case "incredible reflexes" -> 5620;
                    case "protect from magic" -> 5621;
                    case "protect from missiles" -> 5622;
                    case "protect from melee" -> 5623;
                    case "retribution" -> 683;
                    case "redemption" -> 684;
                    case "smite" -> 685;
                    case "chivalry" -> 19825;
                    case "piety" -> 19827;
                    default -> -1;
                };
            }
        }
    }

    /** Onveranderbare scene-inhoud die per snapshot wordt opgebouwd. */
    record SceneContents(
            List<GroundItem> groundItems,
            List<GameObject> objects
    ) {
        static final SceneContents EMPTY = new SceneContents(List.of(), List.of());
    }

    /** Geresolveerde scene-entity voor een menu-actie. */
    record SceneTarget(int id, int sceneX, int sceneY, long tag) {
    }
}
