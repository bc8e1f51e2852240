// Paper server stand-in: Bukkit's calls, and a console that runs the plug-in (see README.md).
package org.bukkit;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.*;
import net.luckperms.api.model.user.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static PluginManager pluginManager;
    private static ServicesManager servicesManager;
    private static BukkitScheduler scheduler;
    private static final Map<String, Player> online = new LinkedHashMap<>();
    private static final Set<String> ops = new HashSet<>();
    private static final Set<String> joinedBefore = new HashSet<>();
    private static final Map<UUID, Object> luckPermsUsers = new HashMap<>();

    public static PluginManager getPluginManager() { return pluginManager; }

    public static ServicesManager getServicesManager() { return servicesManager; }

    public static BukkitScheduler getScheduler() { return scheduler; }

    public static Collection<Player> getOnlinePlayers() { return online.values(); }

    /**
     * Fixed at 20 here, while Bukkit reports the server's configured player limit.
     */
    public static int getMaxPlayers() { return 20; }

    /**
     * Only prints one line here, while Paper's broadcast sends the message to players with the
     * broadcast permission and returns a count.
     */
    public static void broadcast(Component message) { System.out.println("[chat] " + plain(message)); }

    public static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }

    public static boolean isOp(String name) { return name.equals("console") || ops.contains(name); }

    public static UUID uniqueId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }

    /**
     * Not part of Bukkit. It resets the stub's state, enables the plug-in named in plugin.yml and
     * runs console lines until input ends. It then runs every pending task and disables the
     * plug-in.
     */
    public static void main(String[] args) throws Exception {
        pluginManager = new PluginManager();
        servicesManager = new ServicesManager();
        scheduler = new BukkitScheduler();
        online.clear();
        ops.clear();
        joinedBefore.clear();
        luckPermsUsers.clear();
        for (String name : args) addPlugin(name);

        PluginDescriptionFile description = new PluginDescriptionFile();
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.onEnable();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            String name = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "join" -> {
                        online.put(name, new Player(name, new World(words.length > 2 ? words[2] : "world"), !joinedBefore.add(name)));
                        PlayerJoinEvent event = new PlayerJoinEvent(online.get(name), Component.text(name + " joined the game"));
                        pluginManager.callEvent(event);
                        if (event.joinMessage() != null) broadcast(event.joinMessage());
                    }
                    case "quit" -> {
                        PlayerQuitEvent event = new PlayerQuitEvent(online.get(name), Component.text(name + " left the game"));
                        pluginManager.callEvent(event);
                        if (event.quitMessage() != null) broadcast(event.quitMessage());
                        online.remove(name);
                    }
                    case "op" -> ops.add(name);
                    case "cmd" -> {
                        CommandSender sender = name.equals("console") ? new CommandSender(name) : online.get(name);
                        if (description.getCommands().containsKey(words[2])) {
                            plugin.onCommand(sender, new Command(), words[2], Arrays.copyOfRange(words, 3, words.length));
                        } else {
                            sender.sendMessage(Component.text("Unknown command"));
                        }
                    }
                    case "wait" -> scheduler.advance(Long.parseLong(name));
                    case "plugin" -> addPlugin(name);
                    case "lp" -> luckPermsUsers.put(uniqueId(name), luckPerms(Arrays.copyOfRange(words, 2, 5)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scheduler.advance(Long.MAX_VALUE);
        plugin.onDisable();
    }

    private static void addPlugin(String name) {
        pluginManager.addPlugin(name);
        if (name.equals("LuckPerms")) servicesManager.register(LuckPerms.class, (LuckPerms) luckPerms(null));
    }

    /** LuckPerms plug-in stand-in: its API and user manager, or with a user, that user's data. */
    private static Object luckPerms(String[] user) {
        Class<?>[] types = {LuckPerms.class, UserManager.class, User.class, CachedDataManager.class, CachedMetaData.class};
        return Proxy.newProxyInstance(Bukkit.class.getClassLoader(), types, (proxy, method, args) ->
                switch (method.getName()) {
                    case "getUserManager", "getCachedData", "getMetaData" -> proxy;
                    case "getUser" -> luckPermsUsers.get(args[0]);
                    case "getPrimaryGroup" -> user[0];
                    case "getPrefix" -> user[1];
                    case "getSuffix" -> user[2];
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }
}
