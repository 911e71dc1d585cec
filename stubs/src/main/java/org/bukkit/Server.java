// Stand-in for the Paper server (not shipped): it loads the plug-in from plugin.yml as a server
// does and plays the server's part from console lines on standard input (see README). One class
// serves as the server, the messenger, the plugin manager and the scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File dataFolder;
    private final Map<String, Object> description;
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final Set<String> channels = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Sender console = new Sender("console");
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private record Task(long due, Runnable run) {
    }

    @SuppressWarnings("unchecked")
    private Server(File folder) {
        description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        dataFolder = new File(folder, "plugins/" + description.get("name"));
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> commands.put(name, new Command()));
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((name, permission) -> {
            if (Boolean.TRUE.equals(permission.get("default"))) defaultPermissions.add(name);
        });
    }

    /** args[0]: the server folder (default: the working directory). */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        Bukkit.server = server;
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) server.description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.onEnable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                server.handle(line);
                // Main-thread tasks run in tick order once the line is handled.
                while (!server.tasks.isEmpty()) {
                    // The clock jumps to each task's due tick, so delays take no real time, unlike
                    // a server's 20 ticks a second. Tasks queued by a task run in the same pass.
                    Task next = Collections.min(server.tasks, Comparator.comparingLong(Task::due));
                    server.tasks.remove(next);
                    server.tick = next.due;
                    next.run.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        plugin.onDisable();
    }

    private void handle(String line) throws Exception {
        // A trailing space in a tab line is an empty last argument.
        String[] words = line.split(" +", line.startsWith("tab ") ? -1 : 0);
        StandInPlayer player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new StandInPlayer(words[1]);
                players.put(player.name, player);
                callEvent(new PlayerJoinEvent(player));
            }
            // No quit event is fired here, while a real server sends one to listeners.
            case "quit" -> players.remove(words[1]);
            case "op" -> ops.add(words[1]);
            case "click" -> {
                if (player.open != null) callEvent(new InventoryClickEvent(player, player.open, Integer.parseInt(words[2])));
            }
            case "cmd", "tab" -> {
                Sender sender = words[1].equals("console") ? console : player;
                Command command = commands.get(words[2]);
                if (sender == null || command == null) {
                    System.out.println("Unknown player or command: " + line);
                    return;
                }
                String[] args = Arrays.copyOfRange(words, 3, words.length);
                if (words[0].equals("cmd")) {
                    // No permission from plugin.yml is checked and a false result prints no usage,
                    // while Bukkit's command does both.
                    command.executor.onCommand(sender, command, words[2], args);
                } else {
                    sender.print("tab: " + String.join(", ", command.completer.onTabComplete(sender, command, words[2], args)));
                }
            }
            default -> System.out.println("Lines: join, quit, op, cmd, tab, click, stop.");
        }
    }

    private void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Handlers run in registration order, without priority or ignoreCancelled
                // handling. Bukkit also calls non-public @EventHandler methods, which getMethods
                // leaves out.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public Server getMessenger() { return this; }

    public Server getPluginManager() { return this; }

    public Server getScheduler() { return this; }

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) { channels.add(channel); }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public Command getPluginCommand(String name) { return commands.get(name); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(new Task(tick + delay, task)); }

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 0); }

    /** The caller waits for the task, so each line's output stays in order. */
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { CompletableFuture.runAsync(task).join(); }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** The console, which has every permission, and the base of the players. */
    class Sender implements CommandSender {
        final String name;

        Sender(String name) { this.name = name; }

        void print(String text) { System.out.println("[" + name + "] " + text); }

        @Override
        public String getName() { return name; }

        @Override
        public boolean hasPermission(String permission) {
            // Ops pass every check here. Bukkit denies ops a permission declared default: false
            // and grants default: not op to non-ops.
            return this == console || ops.contains(name) || defaultPermissions.contains(permission);
        }

        @Override
        public void sendMessage(Component message) { print(plain(message)); }
    }

    class StandInPlayer extends Sender implements Player {
        final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Inventory open;

        StandInPlayer(String name) { super(name); }

        @Override
        public UUID getUniqueId() { return uuid; }

        @Override
        public void openInventory(Inventory inventory) {
            open = inventory;
            List<String> items = new ArrayList<>();
            ItemStack[] contents = inventory.getContents();
            for (int slot = 0; slot < contents.length; slot++) {
                if (contents[slot] != null) items.add(slot + " " + plain(contents[slot].getItemMeta().displayName()));
            }
            print("inventory " + plain(inventory.title()) + ": " + String.join(", ", items));
        }

        @Override
        public void closeInventory() { open = null; }

        @Override
        public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
            if (!channels.contains(channel)) throw new IllegalArgumentException("Channel not registered: " + channel);
            // Paper silently drops the message unless the client registered the channel, while
            // this always prints it.
            print("plugin message " + channel + " (" + message.length + " bytes)");
        }
    }
}
