// Stand-in voor de Impact-client (geen echte client of game): alleen wat ImpactEmbedder via hooks.properties leest.
package impact;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/** De client: na het inloggen de wereld uit world.properties, het menu en het lopen. */
public final class Client {
    static Player localPlayer;
    static int baseX;
    static int baseY;

    final Player[] players = new Player[2048];
    final Npc[] npcs = new Npc[32768];
    String[] playerActions = new String[0];
    int plane;
    final Scene scene = new Scene();
    final int[] menuParam0 = new int[500];
    final int[] menuParam1 = new int[500];
    final int[] menuOpcode = new int[500];
    final int[] menuIdentifier = new int[500];
    final long[] menuTag = new long[500];
    private final Path workingDirectory;

    Client(Path workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /** Laadt world.properties; zie stubs/impact/home/world.properties voor de sleutels. */
    void login() throws IOException {
        Properties world = new Properties();
        try (InputStream input = Files.newInputStream(workingDirectory.resolve("world.properties"))) {
            world.load(input);
        }
        String[] base = world.getProperty("base").split(",");
        baseX = Integer.parseInt(base[0]);
        baseY = Integer.parseInt(base[1]);
        plane = Integer.parseInt(base[2]);
        playerActions = world.getProperty("player.actions", "").split(",");
        for (String key : world.stringPropertyNames()) {
            String value = world.getProperty(key);
            String kind = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
            String name = key.substring(key.indexOf('.') + 1);
            switch (kind) {
                case "player" -> {
                    if (!name.equals("actions")) players[Integer.parseInt(name)] = new Player(Integer.parseInt(name), value.split(","));
                }
                case "npc" -> npcs[Integer.parseInt(name)] = new Npc(Integer.parseInt(name), value.split(","));
                case "item" -> ItemDefinition.ALL.put(Integer.parseInt(name), Definition.parse(Integer.parseInt(name), value));
                case "object" -> ObjectDefinition.ALL.put(Integer.parseInt(name), Definition.parse(Integer.parseInt(name), value));
                case "inventory" -> Widget.items(3214, value);
                case "equipment" -> Widget.items(1688, value);
                case "skill" -> Skills.add(name, value);
                case "widget" -> Widget.parse(Integer.parseInt(name), value);
                case "ground", "objects" -> {
                    String[] tile = name.split(",");
                    int x = Integer.parseInt(tile[0]);
                    int y = Integer.parseInt(tile[1]);
                    if (kind.equals("ground")) {
                        scene.tile(plane, x, y).pile = new GroundPile(value);
                    } else {
                        String[] ids = value.split(",");
                        SceneObject[] objects = new SceneObject[ids.length];
                        for (int index = 0; index < ids.length; index++) objects[index] = new SceneObject(Integer.parseInt(ids[index]), x, y);
                        scene.tile(plane, x, y).objects = objects;
                    }
                }
                default -> { }
            }
        }
        localPlayer = players[Integer.parseInt(world.getProperty("local"))];
    }

    /** Voert menu-entry index uit: één regel "opcode identifier param0 param1 tag" in menu-actions.log. */
    void doMenuAction(int index) throws IOException {
        String line = menuOpcode[index] + " " + menuIdentifier[index] + " " + menuParam0[index] + " "
                + menuParam1[index] + " " + menuTag[index] + System.lineSeparator();
        Files.writeString(workingDirectory.resolve("menu-actions.log"), line,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Loopt naar de bestemming in de scene; false als daar een object staat. */
    boolean walk(int type, int startX, int startY, int unused1, int unused2, int unused3, int unused4, int unused5,
                 int destinationY, boolean unused6, int destinationX) {
        SceneTile tile = scene.tiles[plane][destinationX][destinationY];
        if (tile != null && tile.objects.length > 0) return false;
        localPlayer.pathX[0] = destinationX;
        localPlayer.pathY[0] = destinationY;
        return true;
    }
}
