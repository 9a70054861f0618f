// Stand-in for the Paper server: loads the plug-ins in plugins/, ticks at 20 TPS, and turns console
// lines into what clients and vanilla commands would cause. Started by main; the README lists the verbs.
package org.bukkit;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads each plug-in jar in plugins/ through its plugin.yml, then runs a loop that aims at one
 * tick every 50 ms. Each tick runs the due scheduler tasks and then the console lines a daemon
 * reader thread has queued, so both run on the loop's thread. A line is either a plug-in command
 * or a verb that plays what a client or vanilla command would do, firing packet events and Bukkit
 * events through the shared plugin manager. Players stay in a map by lower-case name from join
 * until quit.
 */
public class Server {
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    /** Online players by lower-case name. */
    final Map<String, Player> players = new ConcurrentHashMap<>();
    final CommandSender consoleSender = new CommandSender() {
        @Override
        public void sendMessage(String message) { print(message); }

        @Override
        public boolean hasPermission(String name) { return true; }
    };
    private final PrintStream out;
    private final World world = new World();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final BlockingQueue<String> consoleLines = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private volatile double tps = 20.0;

    /** PacketEvents counts as installed unless packetEvents is false. */
    public Server(PrintStream out, boolean packetEvents) {
        this.out = out;
        Bukkit.setServer(this);
        PacketEvents.setAPI(new PacketEvents());
        if (packetEvents) pluginManager.addPlugin(() -> "packetevents");
    }

    /** Run in the server folder; --no-packetevents leaves PacketEvents out. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out, !Arrays.asList(args).contains("--no-packetevents"));
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), folder);
        }
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) server.consoleLines.add(line);
            } catch (Exception ignored) {
                // the end of standard input stops the server too
            }
            server.consoleLines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.run();
    }

    /** Reads plugin.yml through the loader, creates the main class with its data folder, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), logger(name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((command, properties) -> commands.put(command, new PluginCommand((String) properties.get("usage"), plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, properties) -> permissionDefaults.put(permission, String.valueOf(properties.get("default"))));
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        print("Enabling " + name);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            print("Error enabling " + name + ": " + e);
            e.printStackTrace();
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    private void run() throws InterruptedException {
        long next = System.nanoTime();
        long windowStart = next;
        for (long ticks = 1; running; ticks++) {
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            if (ticks % 20 == 0) {
                long now = System.nanoTime();
                tps = Math.min(20.0, 20e9 / (now - windowStart));
                windowStart = now;
            }
        }
        plugins.forEach(JavaPlugin::onDisable);
        System.exit(0);
    }

    /** One tick of the main thread: the due tasks, then the console lines that came in. */
    public void tick() {
        scheduler.tick();
        for (String line; (line = consoleLines.poll()) != null; ) console(line);
    }

    /** Runs a console line now, reporting a bad one instead of failing. */
    public void console(String line) {
        if (line.isBlank()) return;
        try {
            dispatchCommand(consoleSender, line);
        } catch (RuntimeException e) {
            print("Error in '" + line + "': " + e);
        }
    }

    public synchronized void print(String line) {
        out.println(line);
    }

    /** Average ticks per second over the last 1, 5 and 15 minutes; here all three are the last second's. */
    public double[] getTPS() { return new double[] {tps, tps, tps}; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** The plugin.yml default of a permission: true, false, op or not op; op when none gives one. */
    public String getPermissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    /** A plug-in command with the sender; any other line, from the console only, as a console verb. */
    boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        // Only the names under commands in plugin.yml are found here; their aliases, which Bukkit
        // registers, are not.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command != null) {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            return true;
        }
        if (sender != consoleSender) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return verb(words);
    }

    private boolean verb(String[] a) {
        switch (a[0]) {
            case "stop" -> running = false;
            case "as" -> dispatchCommand(player(a[1]), String.join(" ", Arrays.copyOfRange(a, 2, a.length)));
            case "join" -> join(a[1], a.length > 2 ? a[2] : "127.0.0.1", a.length > 3 ? a[3] : "vanilla",
                    a.length > 4 ? Float.parseFloat(a[4]) : 0f);
            case "quit" -> quit(player(a[1]));
            case "op" -> player(a[1]).setOp(true);
            case "perm" -> player(a[1]).addPermission(a[2]);
            case "move" -> move(player(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                    a.length > 5 ? a[5] : null);
            case "look" -> {
                Player player = player(a[1]);
                Location at = player.getLocation();
                Location to = new Location(world, at.getX(), at.getY(), at.getZ(), Float.parseFloat(a[2]), Float.parseFloat(a[3]));
                packet(player, PacketType.PLAYER_ROTATION, to);
                player.teleport(to);
            }
            case "attack" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player(a[1]), player(a[2])));
            case "item" -> player(a[1]).getInventory().setItem(Integer.parseInt(a[2]), new ItemStack(Material.valueOf(a[3])));
            case "hold" -> {
                Player player = player(a[1]);
                pluginManager.callEvent(new PlayerItemHeldEvent(player, Integer.parseInt(a[2])));
                player.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
            }
            case "swap" -> {
                Player player = player(a[1]);
                PlayerInventory inventory = player.getInventory();
                ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
                pluginManager.callEvent(new PlayerSwapHandItemsEvent(player, main));
                inventory.setItem(inventory.getHeldItemSlot(), inventory.getItem(PlayerInventory.OFF_HAND));
                inventory.setItem(PlayerInventory.OFF_HAND, main);
            }
            case "resurrect" -> pluginManager.callEvent(new EntityResurrectEvent(player(a[1])));
            case "effect" -> player(a[1]).addPotionEffect(new PotionEffect(PotionEffectType.valueOf(a[2]), Integer.parseInt(a[3])));
            case "setblock" -> world.setType(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Material.valueOf(a[4]));
            case "kick" -> player(a[1]).kickPlayer(a.length > 2 ? String.join(" ", Arrays.copyOfRange(a, 2, a.length)) : "Kicked by an operator");
            default -> {
                print("Unknown command: " + a[0]);
                return false;
            }
        }
        return true;
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private void join(String name, String ip, String brand, float yaw) {
        if (players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is online already");
        InetSocketAddress address;
        try {
            // Every address carries port 25565, where Paper reports the port of the client's own
            // connection.
            address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
        } catch (java.net.UnknownHostException e) {
            throw new IllegalArgumentException("bad address " + ip);
        }
        Player player = new Player(name, address, brand, new Location(world, 0, 64, 0, yaw, 0));
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(name + " could not log in: " + login.getKickMessage());
            return;
        }
        players.put(name.toLowerCase(), player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** The player leaves: PlayerQuitEvent, then offline. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        print(player.getName() + " left the game");
    }

    /**
     * A movement packet, then PlayerMoveEvent; then the server takes the location, the client's
     * on-ground flag (by default: standing on a solid block) and the fall distance.
     */
    private void move(Player player, double x, double y, double z, String flag) {
        Location from = player.getLocation();
        Location to = new Location(world, x, y, z, from.getYaw(), from.getPitch());
        boolean onGround = flag != null ? flag.equals("ground")
                : y == Math.floor(y) && to.getBlock().getRelative(0, -1, 0).getType().isSolid();
        packet(player, PacketType.PLAYER_POSITION, to);
        pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
        // The move always stands, since nothing here can cancel it; in Paper a cancelled
        // PlayerMoveEvent sends the player back to from.
        player.teleport(to);
        player.setOnGround(onGround);
        player.setFallDistance(onGround ? 0f : player.getFallDistance() + (float) Math.max(0, from.getY() - y));
    }

    private void packet(Player player, PacketType type, Location at) {
        PacketEvents.getAPI().getEventManager().callEvent(new PacketReceiveEvent(player, type,
                new com.github.retrooper.packetevents.protocol.world.Location(at.getYaw(), at.getPitch())));
    }
}
