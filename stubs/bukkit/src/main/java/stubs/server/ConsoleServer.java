/*
 * Stand-in for the Minecraft (Bukkit) server: a console program that does the host's part for the
 * plug-ins in plugins/ and no more. Started in the server folder; the arguments name the worlds
 * (default: world). Console lines:
 *   <player>: <text>   the player says the text (a command when it starts with /)
 *   op <player>        makes the player an op
 *   tp <player> <world> <x> <y> <z> [<yaw> <pitch>]
 *   stop               disables the plug-ins and ends (so does the end of input)
 *   anything else      a command from the console
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server, PluginManager, ServicesManager {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Set<JavaPlugin> enabled = new LinkedHashSet<>();
    private final Map<Event.Type, List<Listener>> listeners = new EnumMap<>(Event.Type.class);
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final Map<String, ConsolePlayer> players = new HashMap<>();
    private final CommandSender console = message -> System.out.println(plain(message));

    public ConsoleServer(File folder, String... worldNames) {
        this.folder = folder;
        for (String name : worldNames) {
            worlds.put(name, () -> name);
        }
        // the plug-ins' log lines go to the console output
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        File folder = new File("").getAbsoluteFile();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<URL> urls = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            urls.add(jar.toURI().toURL());
        }
        ConsoleServer server = new ConsoleServer(folder, args.length > 0 ? args : new String[] { "world" });
        server.load(new URLClassLoader(urls.toArray(new URL[0]), ConsoleServer.class.getClassLoader()));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.line(line);
        }
        server.disable();
    }

    /** Creates the main class of each plugin.yml the loader finds (only the named ones, where names are given). */
    public void load(ClassLoader loader, String... names) throws Exception {
        for (URL yml : Collections.list(loader.getResources("plugin.yml"))) {
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            if (names.length == 0 || Arrays.asList(names).contains(description.getName())) {
                // Every plug-in shares this one loader, where Bukkit gives each plug-in jar its
                // own class loader.
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
                plugin.initialize(this, description, new File(folder, "plugins" + File.separator + description.getName()));
                plugins.put(description.getName(), plugin);
            }
        }
    }

    /** Enables every loaded plug-in, each after those it depends on. */
    public void enable() {
        new ArrayList<>(plugins.values()).forEach(this::enable);
    }

    public void enable(JavaPlugin plugin) {
        if (!enabled.add(plugin)) {
            return;
        }
        List<String> after = new ArrayList<>(plugin.getDescription().getDepend());
        after.addAll(plugin.getDescription().getSoftDepend());
        // A depend that is not loaded is skipped and the plug-in is still enabled, where Bukkit
        // refuses to load a plug-in whose depend is missing.
        after.stream().filter(plugins::containsKey).forEach(name -> enable(plugins.get(name)));
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            System.out.println("Error enabling " + plugin.getDescription().getFullName());
            e.printStackTrace(System.out);
        }
        for (Listener listener : listeners.getOrDefault(Event.Type.PLUGIN_ENABLE, List.of())) {
            ((ServerListener) listener).onPluginEnable(new PluginEnableEvent(plugin));
        }
    }

    /** Disables the plug-ins in the reverse order. */
    public void disable() {
        List<JavaPlugin> order = new ArrayList<>(enabled);
        Collections.reverse(order);
        order.forEach(this::disable);
    }

    public void disable(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            // Services the plug-in registered stay registered, where Bukkit unregisters a disabled
            // plug-in's services.
            plugin.setEnabled(false);
            for (Listener listener : listeners.getOrDefault(Event.Type.PLUGIN_DISABLE, List.of())) {
                ((ServerListener) listener).onPluginDisable(new PluginDisableEvent(plugin));
            }
        }
    }

    /** One console line. */
    public void line(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].endsWith(":") && words.length > 1) {
            player(words[0].substring(0, words[0].length() - 1)).chat(line.substring(line.indexOf(':') + 1).trim());
        } else if (words[0].equals("op") && words.length == 2) {
            player(words[1]).op = true;
            System.out.println(words[1] + " is now an op.");
        } else if (words[0].equals("tp") && (words.length == 6 || words.length == 8)) {
            World world = getWorld(words[2]);
            if (world == null) {
                System.out.println("Unknown world " + words[2] + ".");
                return;
            }
            float yaw = words.length == 8 ? Float.parseFloat(words[6]) : 0;
            float pitch = words.length == 8 ? Float.parseFloat(words[7]) : 0;
            player(words[1]).teleport(new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    Double.parseDouble(words[5]), yaw, pitch));
        } else if (!words[0].isEmpty()) {
            dispatch(console, line);
        }
    }

    /** Runs a command line (without its /) for the sender, through the plug-in whose plugin.yml declares it. */
    void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        for (JavaPlugin plugin : enabled) {
            for (String command : plugin.getDescription().getCommands().keySet()) {
                if (command.equalsIgnoreCase(words[0])) {
                    // What onCommand returns is ignored and aliases are not matched, where Bukkit
                    // shows the command's usage on false and also matches the aliases in
                    // plugin.yml.
                    plugin.onCommand(sender, new Command(command), words[0], Arrays.copyOfRange(words, 1, words.length));
                    return;
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"help\" for help.");
    }

    /** The player of that name; a new one stands at 0, 64, 0 in the first world. */
    ConsolePlayer player(String name) {
        return players.computeIfAbsent(name,
                n -> new ConsolePlayer(this, n, new Location(worlds.values().iterator().next(), 0, 64, 0, 0, 0)));
    }

    /** Ops pass; otherwise a node passes when a loaded plugin.yml declares it with default: true. */
    boolean declaredTrue(String node) {
        for (JavaPlugin plugin : plugins.values()) {
            for (Map.Entry<String, Map<String, Object>> perm : plugin.getDescription().getPermissions().entrySet()) {
                // Only a default of true counts here, where Bukkit also accepts op and not op as
                // defaults.
                if (perm.getKey().equalsIgnoreCase(node) && Boolean.TRUE.equals(perm.getValue().get("default"))) {
                    return true;
                }
            }
        }
        return false;
    }

    static String plain(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        // The priority and the plug-in are ignored and listeners run in the order they were
        // registered, where Bukkit orders them by priority.
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        // A second provider for a service replaces the first, where Bukkit keeps them all and
        // returns the one of highest priority.
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
