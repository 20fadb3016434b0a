/* Stand-in for a Paper server, not the real one: it loads each plug-in jar in plugins/ by its
 * plugin.yml as Paper does, with the PlaceholderAPI stand-in installed beside it, runs twenty ticks
 * a second and takes console lines from standard input (see README.md). Players are names typed at
 * the console; what they would see is printed as text. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.StringUtil;

public class StandInServer implements PluginManager, BukkitScheduler {
    private static StandInServer current;

    private final File folder;
    private final PrintStream out;
    private final ConsoleCommandSender console = new Console();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;

    private record Handler(int priority, Class<?> type, Listener listener, Method method) {}

    private static final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    /** A server with its files in folder; what players and the console receive goes to out. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        current = this;
    }

    public static StandInServer current() {
        return current;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) Arrays.sort(jars);
        server.load(jars == null ? new File[0] : jars);
        server.out.println("[server] Done; stop or the end of input stops it.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
                // the end of input stops the server below
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // One console line a tick, then the tick's tasks, so what a line schedules runs before the next.
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            try {
                if (line != null && !server.line(line)) break;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            server.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        server.stop();
    }

    /** Loads the PlaceholderAPI stand-in and the plug-ins in files, then enables them in that order. */
    public void load(File... files) throws Exception {
        add(new PlaceholderAPIPlugin(), PlaceholderAPIPlugin.DESCRIPTION, getClass().getClassLoader());
        // Plug-ins load and enable in file order, as depend and softdepend in plugin.yml are not
        // read; any exception ends the whole load, where Paper logs the failing plug-in and goes
        // on.
        for (File file : files) loadPlugin(file);
        for (JavaPlugin plugin : plugins) {
            out.println("[server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onEnable();
        }
    }

    /** Loads one plug-in, a jar or a folder of classes, by its plugin.yml, in a class loader of its own. */
    private void loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(file + " has no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        Object plugin = loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        add((JavaPlugin) plugin, description, loader);
    }

    private void add(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(description, new File(folder, "plugins/" + description.getName()), loader);
        // Only each command's own name is registered: aliases and the plugin:command form are not,
        // and a later plug-in's command of the same name replaces an earlier one, which Paper
        // would keep.
        for (String name : description.getCommands().keySet()) commands.put(name.toLowerCase(), new PluginCommand());
        description.getPermissions().forEach((node, values) ->
                permissionDefaults.put(node, String.valueOf(values == null ? "op" : values.getOrDefault("default", "op"))));
        plugins.add(plugin);
    }

    /** Disables the plug-ins, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            out.println("[server] Disabling " + plugins.get(i).getName());
            plugins.get(i).onDisable();
        }
        tasks.clear();
    }

    /** Runs count ticks: each runs the tasks that fall due in it. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            // A scheduled task stays in the list until it falls due once or, if repeating, until
            // stop clears the list; there is no cancel, unlike Paper's BukkitTask.
            for (Task task : List.copyOf(tasks)) {
                if (task.due > ticks) continue;
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Acts on one console line; answers false for stop. */
    public boolean line(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "" -> { }
            case "stop" -> { return false; }
            case "join" -> {
                player(words[1]).online = true;
                out.println("[server] " + words[1] + " joined");
            }
            case "quit" -> {
                player(words[1]).closeInventory();
                player(words[1]).online = false;
                out.println("[server] " + words[1] + " left");
            }
            case "op" -> player(words[1]).op = true;
            case "perm" -> player(words[1]).grants.put(rest.split(" ")[0], Boolean.parseBoolean(rest.split(" ")[1]));
            case "tab" -> {
                CommandSender sender = words[1].equals("console") ? console : getPlayer(words[1]);
                if (sender != null) sender.sendMessage("tab: " + String.join(", ", complete(sender, rest)));
            }
            default -> {
                if (!words[0].matches("as|click|drag|inv")) {
                    dispatchCommand(console, line.strip(), false);
                    return true;
                }
                StandInPlayer player = (StandInPlayer) getPlayer(words[1]);
                if (player == null) out.println("[server] " + words[1] + " is not online");
                else if (words[0].equals("as")) player.performCommand(rest);
                else if (words[0].equals("inv")) printInventory(player);
                else interact(player, words[0], Integer.parseInt(rest.trim()));
            }
        }
        return true;
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
    }

    /** A click or a drag on a raw slot of the player's open view, through the listeners. */
    private void interact(StandInPlayer player, String action, int slot) {
        InventoryView view = player.getOpenInventory();
        // Unlike Paper, the drag event here lists no slots or items, and an allowed click on a
        // filled top slot only empties it, with nothing reaching a cursor or the player's own
        // inventory.
        InventoryInteractEvent event = action.equals("click") ? new InventoryClickEvent(view, player, slot) : new InventoryDragEvent(view, player);
        callEvent(event);
        Inventory top = view.getTopInventory();
        if (event.isCancelled()) {
            out.println("[" + player.getName() + "] " + action + " " + slot + " cancelled");
        } else if (action.equals("click") && slot < top.getSize() && top.getItem(slot) != null) {
            out.println("[" + player.getName() + "] takes " + describe(top.getItem(slot)));
            top.setItem(slot, null);
        } else {
            out.println("[" + player.getName() + "] " + action + " " + slot + " allowed");
        }
    }

    private void printInventory(StandInPlayer player) {
        StandInInventory top = (StandInInventory) player.getOpenInventory().getTopInventory();
        out.println("[" + player.getName() + "] inventory \"" + plain(top.title) + "\"");
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) out.println("  " + slot + " " + describe(top.getItem(slot)));
        }
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return text.toString();
        text.append(" \"").append(plain(meta.displayName())).append('"');
        if (meta.lore() != null) meta.lore().forEach(line -> text.append(" | ").append(plain(line)));
        SkullMeta skull = (SkullMeta) meta;
        if (skull.getOwningPlayer() != null) text.append(" [head of ").append(skull.getOwningPlayer().getName()).append(']');
        if (skull.getPlayerProfile() instanceof Profile profile) profile.properties.forEach((name, value) -> text.append(" [").append(name).append(' ').append(value).append(']'));
        return text.toString();
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    public ConsoleCommandSender getConsole() {
        return console;
    }

    public Player getPlayer(String name) {
        // Only an exact name matches, ignoring case; Paper's getPlayer by name also accepts the
        // start of an online player's name.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null ? player : new StandInPlayer(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line as sender; printed first when a plug-in dispatches it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine, boolean print) {
        if (print) out.println("[" + (sender instanceof Player ? sender.getName() : "console") + "] /" + commandLine);
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        CommandExecutor executor = command.getExecutor();
        // No permission from plugin.yml is checked, a false result prints no usage, and a command
        // whose plug-in set no executor fails here, where Paper falls back to the plug-in itself.
        return executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private List<String> complete(CommandSender sender, String partial) {
        String[] words = partial.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> answer = completer == null || args.length == 0 ? null : completer.onTabComplete(sender, command, words[0], args);
        if (answer != null) return answer;
        List<String> names = new ArrayList<>();
        for (StandInPlayer player : players.values()) if (player.online) names.add(player.getName());
        return StringUtil.copyPartialMatches(words[words.length - 1], names, new ArrayList<>());
    }

    /**
     * Children listed under a node in plugin.yml are not followed: granting a parent grants none
     * of them, unlike Paper.
     */
    boolean hasPermission(StandInPlayer player, String node) {
        Boolean grant = player.grants.get(node);
        if (grant != null) return grant;
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase()) {
            case "true" -> true;
            case "op" -> player.op;
            case "not op", "notop" -> !player.op;
            default -> false;
        };
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found; Paper also registers non-public handler methods declared
        // on the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(handler.priority().ordinal(), method.getParameterTypes()[0], listener, method));
            }
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    /** Hands event to each registered handler of its type, from the lowest priority up. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.type().isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(new Task(task, ticks + 1, 0));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // The task runs on the tick loop's thread between console lines, not on a separate thread
        // as in Paper.
        return schedule(new Task(task, ticks + Math.max(1, delay), period));
    }

    private Task schedule(Task task) {
        tasks.add(task);
        return task;
    }

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { out.println("[console] " + message); }

        @Override public boolean hasPermission(String name) { return true; }

        @Override public String getName() { return "CONSOLE"; }
    }

    /** A player known by name: online after join, an operator after op, with per-node grants. */
    final class StandInPlayer implements Player {
        private final String name;
        private final Map<String, Boolean> grants = new HashMap<>();
        private final Inventory ownInventory = new StandInInventory(null, 5, Component.text("Crafting"));
        private final InventoryView ownView = () -> ownInventory;
        private InventoryView view = ownView;
        private boolean online;
        private boolean op;

        StandInPlayer(String name) {
            this.name = name;
        }

        @Override public String getName() { return name; }

        /**
         * Every player gets the id an offline-mode server derives from the name, never an account
         * id.
         */
        @Override public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

        @Override public boolean isOnline() { return online; }

        @Override public Player getPlayer() { return online ? this : null; }

        @Override public void sendMessage(String message) { out.println("[" + name + "] " + message); }

        @Override public boolean hasPermission(String node) { return StandInServer.this.hasPermission(this, node); }

        @Override public boolean performCommand(String command) { return dispatchCommand(this, command, true); }

        /**
         * Does nothing here; Paper resends the inventory to the client.
         */
        @Override public void updateInventory() { }

        @Override public Location getLocation() { return new Location(); }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            out.println("[" + name + "] sound " + sound + " " + volume + " " + pitch);
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            // Neither opening nor closing fires an inventory event here, unlike Paper; a view
            // already open is replaced without a closes line.
            view = () -> inventory;
            out.println("[" + name + "] opens \"" + plain(((StandInInventory) inventory).title) + "\"");
            return view;
        }

        @Override public InventoryView getOpenInventory() { return view; }

        @Override
        public void closeInventory() {
            if (view == ownView) return;
            view = ownView;
            out.println("[" + name + "] closes");
        }
    }

    /** The slots of a chest-like inventory with its title, as Bukkit.createInventory makes it. */
    public static final class StandInInventory implements Inventory {
        private final InventoryHolder holder;
        private final ItemStack[] items;
        private final Component title;

        public StandInInventory(InventoryHolder holder, int size, Component title) {
            this.holder = holder;
            this.items = new ItemStack[size];
            this.title = title;
        }

        @Override public int getSize() { return items.length; }

        @Override public ItemStack getItem(int slot) { return items[slot]; }

        @Override
        public void setItem(int slot, ItemStack item) {
            items[slot] = item == null || item.getType() == org.bukkit.Material.AIR ? null : item;
        }

        @Override public InventoryHolder getHolder() { return holder; }
    }

    /** A profile made by Bukkit.createProfile, holding the properties set on it. */
    public static final class Profile implements PlayerProfile {
        private final Map<String, String> properties = new LinkedHashMap<>();

        @Override
        public void setProperty(ProfileProperty property) {
            properties.put(property.getName(), property.getValue());
        }
    }
}
