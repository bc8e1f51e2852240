/*
 * Drives the whole plug-in through the stubbed server: each test writes or deletes config.yml,
 * feeds console lines to Bukkit.main and checks what was printed. The run helper points System.out
 * at a buffer and adds a handler to the plug-in's logger, so chat, per-player output and log
 * records land in one string, in order. The console lines are the stub's commands: join, quit,
 * wait (in ticks), cmd, op, plugin and lp.
 */
package it.valmerix.join;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class JoinValmerixPluginTest {

    private static final Path CONFIG = Path.of("plugins/Join-valmerix/config.yml");
    /**
     * Logger.getLogger returns one instance per name, so a handler that run adds here receives
     * every record the plug-in logs under this name.
     */
    private static final Logger LOG = Logger.getLogger("Join-valmerix");

    // Without yaml, the plug-in writes its default.
    private static void config(String yaml) throws IOException {
        Files.deleteIfExists(CONFIG);
        Files.createDirectories(CONFIG.getParent());
        if (!yaml.isEmpty()) Files.writeString(CONFIG, yaml);
    }

    private static InputStream console(String lines) {
        return new ByteArrayInputStream(lines.getBytes());
    }

    private static String run(String yaml, String console, String... plugins) throws Exception {
        config(yaml);
        return run(console(console), plugins);
    }

    // What players and chat got, then the log.
    private static String run(InputStream console, String... plugins) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        StreamHandler log = new StreamHandler(printed, new SimpleFormatter());
        LOG.addHandler(log);
        System.setIn(console);
        System.setOut(new PrintStream(printed, true));
        try {
            Bukkit.main(plugins);
        } finally {
            System.setOut(out);
            LOG.removeHandler(log);
            // Closing flushes the StreamHandler's buffer into printed; without it, log records
            // could be missing from the returned string.
            log.close();
        }
        return printed.toString();
    }

    private static List<String> chat(String out) {
        return out.lines().filter(line -> line.startsWith("[chat]")).toList();
    }

    @Test
    void startWritesTheDefaultConfigAndListens() throws Exception {
        assertTrue(run("", "join Al\n").contains("[Al title]") && Files.exists(CONFIG));
    }

    @Test
    void joinLinesAfterTheDelayWithPlaceholdersAndColours() throws Exception {
        String out = run("join: {broadcast: {lines: ['&#00F5FF%player_name% %display_name% %world% %online%/%max_online%%new_line%&lok']}}",
                "join Al end\nwait 9\ncmd console x\nwait 1\n");
        // The cmd line is a marker: its "Unknown command" reply ends in "command", so the chat
        // line must come only at tick 10. %new_line% splits off "ok", colour codes drop out,
        // %world% is end and %online%/%max_online% is 1/20.
        assertTrue(out.contains("command\n[chat] Al Al end 1/20\nok\n") && !out.contains("joined"), out);
    }

    @Test
    void joinTitleActionBarAndBossBarForItsSeconds() throws Exception {
        String out = run("join: {title: {title: Hi, stay: 40}, actionbar: {message: bar}, bossbar: {message: boss, color: red, seconds: 2}}",
                "join Al\njoin Bo\nwait 49\ncmd console x\nwait 1\n");
        // A stay of 40 ticks shows as 2000 ms at 50 ms a tick. Both bars hide only at tick 50,
        // after the marker that follows wait 49.
        assertTrue(out.contains("[Al title] Hi |  500/2000/500 ms\n[Al actionbar] bar\n[Al bossbar] show boss RED PROGRESS\n"
                + "[Bo bossbar] show boss RED PROGRESS") && out.contains("command\n[Al bossbar] hide boss\n[Bo bossbar] hide"), out);
    }

    @Test
    void joinSoundToEveryoneAndFirework() throws Exception {
        // Sounds reach every online player in join order, so Al's join prints Bo's line first; the
        // firework after them is at world, not Al's end.
        assertTrue(run("join: {sound: {enabled: true, name: entity_player_levelup}, firework: {enabled: true, power: 2, colors: [red]}}",
                "join Bo\njoin Al end\n").contains("[Bo sound] ENTITY_PLAYER_LEVELUP 1.0 1.0\n[Al sound] ENTITY_PLAYER_LEVELUP 1.0 1.0\n"
                + "[firework] world 0.0 64.0 0.0 power 2 [FireworkEffect[colors=[RED]]]"));
    }

    @Test
    void quitLinesAndSoundAtOnce() throws Exception {
        String out = run("quit: {broadcast: {lines: ['&cBye %player_name%']}, sound: {enabled: true, name: BLOCK_NOTE_BLOCK_BASS, pitch: 2}}",
                "join Al\nquit Al\ncmd console x\n");
        // Quit output comes at once, before the marker's reply, with the default volume 1.0 and
        // pitch 2.0.
        assertTrue(out.contains("[chat] Bye Al\n[Al sound] BLOCK_NOTE_BLOCK_BASS 1.0 2.0\n[console") && !out.contains("left"), out);
    }

    @Test
    void luckPermsTokensAndGroupLines() throws Exception {
        // lp gives Al group admin, prefix "&c[A]" and suffix "!"; LuckPerms must be named so that
        // its service is registered.
        assertEquals(List.of("[chat] [A]Al! admin"), chat(run("group-messages: {admin: {join: "
                + "['%luckperms_prefix%%player_name%%luckperms_suffix% %luckperms_group%']}}", "lp Al admin &c[A] !\njoin Al\n", "LuckPerms")));
    }

    @Test
    void placeholderApiTokensOnlyWhenPresent() throws Exception {
        String yaml = "join: {broadcast: {lines: ['%player_uuid%']}}";
        assertTrue(chat(run(yaml, "join Al\n", "PlaceholderAPI")).get(0).matches("\\[chat] [0-9a-f-]{36}"));
        assertEquals(List.of("[chat] %player_uuid%"), chat(run(yaml, "join Al\n")));
    }

    @Test
    void infoCommand() throws Exception {
        String out = run("", "cmd console joinvalmerix\n");
        assertTrue(out.contains("[console message] Join-valmerix v1.0.0\n") && out.contains("Reload: /joinvalmerix reload\n"), out);
    }

    @Test
    void reloadNeedsPermissionThenRereadsConfigAndPlugins() throws Exception {
        String lines = "join: {broadcast: {lines: ['%luckperms_group%']}}\n";
        config(lines + "messages: {no-permission: Denied}");
        InputStream edit = new InputStream() {
            // Read after the lines before it.
            @Override
            public int read() throws IOException {
                // This runs once the first stream is used up, so the file changes before the first
                // reload; the Denied reply still comes from the config loaded at start.
                config(lines + "messages: {reload: Again}");
                return -1;
            }
        };
        // LuckPerms is added after start, so the group reads as default until a reload succeeds
        // after op.
        String out = run(new SequenceInputStream(new SequenceInputStream(console("join Al\nwait 10\n"), edit), console(
                "plugin LuckPerms\nlp Al admin\ncmd Al joinvalmerix reload\njoin Al\nwait 10\nop Al\ncmd Al joinvalmerix reload\njoin Al\n")));
        assertEquals(List.of("[chat] default", "[Al message] Denied", "[chat] default", "[Al message] Again", "[chat] admin"),
                out.lines().filter(line -> line.matches("\\[(chat|Al message)].*")).toList());
    }

    @Test
    void disableLineAtTheEnd() throws Exception {
        assertTrue(run("", "").endsWith("INFO: Join-valmerix Disabled! Thanks for using Join-valmerix.\n"));
    }

    @Test
    void joinLinesFromFirstJoinThenWorldThenGroupThenBroadcast() throws Exception {
        // Al's first join in nether gets only first, and his second gets world. End's empty list
        // falls through to the group matched from lp's upper-case VIP. Bo's second join gets all,
        // and its blank line is dropped.
        assertEquals(List.of("[chat] first", "[chat] world", "[chat] group", "[chat] first", "[chat] all"), chat(run(
                "join: {first-join: {lines: [first]}, broadcast: {lines: [all, ' ']}}\n"
                + "world-messages: {nether: {join: [world]}, end: {join: []}}\ngroup-messages: {vip: {join: [group]}}",
                "lp Al VIP\njoin Al nether\nwait 10\njoin Al nether\nwait 10\njoin Al end\njoin Bo\nwait 10\njoin Bo\n", "LuckPerms")));
    }

    @Test
    void switchesOffAndBadValues() throws Exception {
        String out = run("join: {enabled: false}\nquit: {broadcast: {enabled: false, lines: [a]}, sound: {enabled: true, name: nope}}",
                "join Al\nquit Al\n");
        assertTrue(out.contains("Invalid sound in config: quit.sound.name") && !out.contains("\n["), out);
        out = run("join: {bossbar: {color: teal}, firework: {enabled: true, power: -3, colors: [nope]}}", "join Al\n");
        // A bad bossbar colour becomes BLUE, power -3 becomes 0 and an unknown firework colour
        // becomes AQUA.
        assertTrue(out.contains("show  BLUE PROGRESS") && out.contains("power 0 [FireworkEffect[colors=[AQUA]]]"), out);
    }
}
