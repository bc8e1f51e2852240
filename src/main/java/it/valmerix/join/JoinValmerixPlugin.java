/*
 * Turns player joins and quits into configurable server-wide announcements, drawing every setting
 * from the plugin config on each event so a reload takes effect at once. A join picks one set of
 * lines and, after a short scheduled delay, sends them with a title, action bar, boss bar, sound
 * and firework. A quit sends its lines immediately, then a sound. All text passes through replace,
 * which fills built-in and LuckPerms tokens and then PlaceholderAPI ones, and then through color.
 * The hooks found by setupHooks are shared state read by replace and getGroup, and the reload
 * command refreshes them after reloading the config.
 */
package it.valmerix.join;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class JoinValmerixPlugin extends JavaPlugin implements Listener {

    /**
     * Reads legacy text where '&' starts a code and "&#RRGGBB" gives a hex colour, as in the
     * "&#00F5FF" header sent by onCommand.
     */
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .build();

    /**
     * Null when no LuckPerms service is registered; replace and getGroup then fall back to empty
     * prefix and suffix and the group "default".
     */
    private LuckPerms luckPerms;
    /**
     * Set only in setupHooks, so PlaceholderAPI enabled after this plugin stays unused until the
     * reload command runs.
     */
    private boolean placeholderApi;
    /**
     * Non-null only while quit lines are broadcast; replace compares by reference, so only the
     * leaving player's own lines drop one from the online count.
     */
    private Player quitting;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, so the getConfig reads below find the
        // file.
        saveDefaultConfig();

        setupHooks();

        Bukkit.getPluginManager().registerEvents(this, this);

        getLogger().info("====================================");
        getLogger().info("Join-valmerix v" + getDescription().getVersion() + " Enabled!");
        getLogger().info("Developed by ExampleDev");
        getLogger().info("GitHub: https://exampledev.example");
        getLogger().info("====================================");
    }

    @Override
    public void onDisable() {
        getLogger().info("Join-valmerix Disabled! Thanks for using Join-valmerix.");
    }

    private void setupHooks() {
        placeholderApi = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");

        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        luckPerms = provider == null ? null : provider.getProvider();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Clearing the vanilla message happens before the join.enabled check, so it is suppressed
        // even when custom join messages are off.
        if (getConfig().getBoolean("settings.disable-vanilla-join-message", true)) {
            event.joinMessage(null);
        }

        if (!getConfig().getBoolean("join.enabled", true)) return;

        // The join effects run after settings.update-delay-ticks ticks, at 20 ticks per second, so
        // the default of 10 is half a second. The lambda keeps the Player from the event and
        // skips one who has left.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (!player.isOnline()) return;
            broadcastLines(getJoinLines(player), player);
            sendJoinTitle(player);
            sendJoinActionbar(player);
            sendJoinBossbar(player);
            playSoundToAll("join.sound", player);
            spawnFirework(player);
        }, getConfig().getLong("settings.update-delay-ticks", 10L));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        if (getConfig().getBoolean("settings.disable-vanilla-quit-message", true)) {
            event.quitMessage(null);
        }

        if (!getConfig().getBoolean("quit.enabled", true)) return;

        // Quit lines are sent at once, with no delay, while the quitting player is still
        // available. Paper still counts that player online, so %online% leaves them out.
        quitting = player;
        broadcastLines(getQuitLines(player), player);
        // Cleared straight after broadcasting so that later replace calls, such as delayed join
        // effects for other players, count normally.
        quitting = null;
        playSoundToAll("quit.sound", player);
    }

    /**
     * Chooses one set of lines by priority: first-join lines for a new player, then the world's,
     * then the primary group's, then the general broadcast. A level wins only when its list is
     * non-empty, so an empty first-join list for a new player in "world_nether" falls through to
     * "world-messages.world_nether.join".
     */
    private List<String> getJoinLines(Player player) {
        if (!player.hasPlayedBefore() && getConfig().getBoolean("join.first-join.enabled", true)) {
            List<String> first = getConfig().getStringList("join.first-join.lines");
            if (!first.isEmpty()) return first;
        }

        List<String> world = getConfig().getStringList("world-messages." + player.getWorld().getName() + ".join");
        if (!world.isEmpty()) return world;

        // getGroup gives "default" without LuckPerms or a loaded user; a null primary group
        // becomes "", giving the key "group-messages..join".
        String group = getGroup(player).toLowerCase(Locale.ROOT);
        List<String> groupLines = getConfig().getStringList("group-messages." + group + ".join");
        if (!groupLines.isEmpty()) return groupLines;

        return getConfig().getBoolean("join.broadcast.enabled", true)
                ? getConfig().getStringList("join.broadcast.lines")
                : List.of();
    }

    /**
     * Same order as getJoinLines but without a first-join level.
     */
    private List<String> getQuitLines(Player player) {
        List<String> world = getConfig().getStringList("world-messages." + player.getWorld().getName() + ".quit");
        if (!world.isEmpty()) return world;

        String group = getGroup(player).toLowerCase(Locale.ROOT);
        List<String> groupLines = getConfig().getStringList("group-messages." + group + ".quit");
        if (!groupLines.isEmpty()) return groupLines;

        return getConfig().getBoolean("quit.broadcast.enabled", true)
                ? getConfig().getStringList("quit.broadcast.lines")
                : List.of();
    }

    private void broadcastLines(List<String> lines, Player player) {
        for (String line : lines) {
            // Blank entries are skipped, so an empty string in the list works as an omitted line.
            if (line == null || line.isBlank()) continue;
            Bukkit.broadcast(color(replace(line, player)));
        }
    }

    private void sendJoinTitle(Player player) {
        if (!getConfig().getBoolean("join.title.enabled", true)) return;

        // Config values are ticks, turned into milliseconds at 50 ms per tick: the defaults 10, 45
        // and 10 give 500 ms, 2250 ms and 500 ms.
        Title.Times times = Title.Times.times(
                Duration.ofMillis(getConfig().getInt("join.title.fade-in", 10) * 50L),
                Duration.ofMillis(getConfig().getInt("join.title.stay", 45) * 50L),
                Duration.ofMillis(getConfig().getInt("join.title.fade-out", 10) * 50L)
        );

        player.showTitle(Title.title(
                color(replace(getConfig().getString("join.title.title", ""), player)),
                color(replace(getConfig().getString("join.title.subtitle", ""), player)),
                times
        ));
    }

    private void sendJoinActionbar(Player player) {
        if (!getConfig().getBoolean("join.actionbar.enabled", true)) return;

        player.sendActionBar(
                color(replace(getConfig().getString("join.actionbar.message", ""), player))
        );
    }

    private void sendJoinBossbar(Player player) {
        if (!getConfig().getBoolean("join.bossbar.enabled", true)) return;

        BossBar.Color color = parseBossColor(getConfig().getString("join.bossbar.color", "BLUE"));
        BossBar.Overlay overlay = parseBossOverlay(getConfig().getString("join.bossbar.overlay", "PROGRESS"));

        // Progress 1.0f shows the bar full; one bar object is shared by all players so the later
        // task can hide that exact bar.
        BossBar bar = BossBar.bossBar(
                color(replace(getConfig().getString("join.bossbar.message", ""), player)),
                1.0f,
                color,
                overlay
        );

        // Only players online at this moment get the bar; anyone joining later never sees it.
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.showBossBar(bar);
        }

        // Clamped to at least one second, then turned into ticks: the default 5 gives 100 ticks,
        // and 0 or a negative value gives 20.
        long seconds = Math.max(1L, getConfig().getLong("join.bossbar.seconds", 5L));
        Bukkit.getScheduler().runTaskLater(this, () -> {
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.hideBossBar(bar);
            }
        }, seconds * 20L);
    }

    /**
     * Off unless the config enables it; the same method serves "join.sound" and "quit.sound" by
     * prefix. The source player is not used, and each listener hears the sound at their own
     * location.
     */
    private void playSoundToAll(String path, Player source) {
        if (!getConfig().getBoolean(path + ".enabled", false)) return;

        try {
            // Names are upper-cased first, so "entity_player_levelup" also matches; a name that
            // does not resolve is caught below and only logged.
            Sound sound = Sound.valueOf(getConfig().getString(path + ".name", "ENTITY_PLAYER_LEVELUP").toUpperCase(Locale.ROOT));
            float volume = (float) getConfig().getDouble(path + ".volume", 1.0);
            float pitch = (float) getConfig().getDouble(path + ".pitch", 1.0);

            for (Player online : Bukkit.getOnlinePlayers()) {
                online.playSound(online.getLocation(), sound, volume, pitch);
            }
        } catch (Exception ignored) {
            getLogger().warning("Invalid sound in config: " + path + ".name");
        }
    }

    private void spawnFirework(Player player) {
        if (!getConfig().getBoolean("join.firework.enabled", false)) return;

        Location loc = player.getLocation();
        Firework fw = player.getWorld().spawn(loc, Firework.class);
        FireworkMeta meta = fw.getFireworkMeta();

        // Negative power is clamped to 0, so -3 becomes 0.
        meta.setPower(Math.max(0, getConfig().getInt("join.firework.power", 1)));
        meta.addEffect(
                FireworkEffect.builder()
                        .with(FireworkEffect.Type.BALL_LARGE)
                        .withColor(parseColors(getConfig().getStringList("join.firework.colors")))
                        .withFade(Color.WHITE)
                        .flicker(true)
                        .trail(true)
                        .build()
        );

        fw.setFireworkMeta(meta);
    }

    /**
     * Built-in tokens are replaced first and PlaceholderAPI runs last, so its own placeholders
     * still resolve in text produced by the built-in tokens. LuckPerms data is read from the cache
     * on every call; a user not loaded leaves prefix and suffix empty and the group "default".
     */
    private String replace(String text, Player player) {
        if (text == null) return "";

        String prefix = "";
        String suffix = "";
        String group = "default";

        if (luckPerms != null) {
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            if (user != null) {
                prefix = safe(user.getCachedData().getMetaData().getPrefix());
                suffix = safe(user.getCachedData().getMetaData().getSuffix());
                group = safe(user.getPrimaryGroup());
            }
        }

        String result = text
                .replace("%player_name%", player.getName())
                .replace("%display_name%", player.getDisplayName())
                .replace("%world%", player.getWorld().getName())
                .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size() - (player == quitting ? 1 : 0)))
                .replace("%max_online%", String.valueOf(Bukkit.getMaxPlayers()))
                .replace("%ping%", String.valueOf(player.getPing()))
                .replace("%luckperms_prefix%", prefix)
                .replace("%luckperms_suffix%", suffix)
                .replace("%luckperms_group%", group)
                .replace("%new_line%", "\n");

        if (placeholderApi) {
            result = PlaceholderAPI.setPlaceholders(player, result);
        }

        return result;
    }

    private String getGroup(Player player) {
        if (luckPerms == null) return "default";

        User user = luckPerms.getUserManager().getUser(player.getUniqueId());
        return user == null ? "default" : safe(user.getPrimaryGroup());
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    private Component color(String text) {
        // A null input gives an empty component instead of an exception.
        return legacy.deserialize(text == null ? "" : text);
    }

    /**
     * Any unknown or null name falls back to BLUE; the catch also covers the NullPointerException
     * from a missing value.
     */
    private BossBar.Color parseBossColor(String value) {
        try {
            return BossBar.Color.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return BossBar.Color.BLUE;
        }
    }

    private BossBar.Overlay parseBossOverlay(String value) {
        try {
            return BossBar.Overlay.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return BossBar.Overlay.PROGRESS;
        }
    }

    /**
     * Unknown names become AQUA rather than being dropped, and an empty list yields AQUA alone, so
     * the firework effect always has at least one colour.
     */
    private List<Color> parseColors(List<String> names) {
        List<Color> colors = new ArrayList<>();
        for (String name : names) {
            colors.add(parseColor(name));
        }
        if (colors.isEmpty()) colors.add(Color.AQUA);
        return colors;
    }

    private Color parseColor(String name) {
        if (name == null) return Color.AQUA;

        return switch (name.toUpperCase(Locale.ROOT)) {
            case "RED" -> Color.RED;
            case "GREEN" -> Color.GREEN;
            case "BLUE" -> Color.BLUE;
            case "YELLOW" -> Color.YELLOW;
            case "ORANGE" -> Color.ORANGE;
            case "PURPLE" -> Color.PURPLE;
            case "WHITE" -> Color.WHITE;
            case "BLACK" -> Color.BLACK;
            case "LIME" -> Color.LIME;
            case "FUCHSIA" -> Color.FUCHSIA;
            default -> Color.AQUA;
        };
    }

    /**
     * Always returns true, so Bukkit never prints a usage message. Only "reload" as the first
     * argument, case-insensitive, has a permission check; any other input shows the info lines.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender,
                             @NotNull Command command,
                             @NotNull String label,
                             String[] args) {

        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("joinleccato.admin")) {
                sender.sendMessage(color(getConfig().getString("messages.no-permission", "&cNon hai il permesso.")));
                return true;
            }

            reloadConfig();
            // Run after reloadConfig so the hook flags are detected again without a restart.
            setupHooks();
            sender.sendMessage(color(getConfig().getString("messages.reload", "&aConfig ricaricata.")));
            return true;
        }

        sender.sendMessage(color("&#00F5FF&lJoin-valmerix &7v" + getDescription().getVersion()));
        sender.sendMessage(color("&7Developed by &fExampleDev &8- &fhttps://exampledev.example"));
        sender.sendMessage(color("&7Reload: &f/" + label + " reload"));
        return true;
    }
}
