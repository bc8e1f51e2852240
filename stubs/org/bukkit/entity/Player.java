// Paper stand-in: a player at the spawn of its world.
package org.bukkit.entity;

import java.util.*;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.*;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final World world;
    private final boolean playedBefore;
    private final Set<BossBar> bossBars = new HashSet<>();

    public Player(String name, World world, boolean playedBefore) {
        super(name);
        this.world = world;
        this.playedBefore = playedBefore;
    }

    public String getDisplayName() { return getName(); }

    public UUID getUniqueId() { return Bukkit.uniqueId(getName()); }

    public World getWorld() { return world; }

    /**
     * Always 0, 64, 0 in its world here, where Bukkit gives the player's actual position.
     */
    public Location getLocation() { return new Location(world, 0, 64, 0); }

    /**
     * Always 0, unlike Bukkit's measured latency.
     */
    public int getPing() { return 0; }

    public boolean hasPlayedBefore() { return playedBefore; }

    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }

    public void showTitle(Title title) {
        Title.Times times = title.times();
        print("title", Bukkit.plain(title.title()) + " | " + Bukkit.plain(title.subtitle()) + " "
                + times.fadeIn().toMillis() + "/" + times.stay().toMillis() + "/" + times.fadeOut().toMillis() + " ms");
    }

    public void sendActionBar(Component message) { print("actionbar", Bukkit.plain(message)); }

    public void showBossBar(BossBar bar) {
        if (bossBars.add(bar)) print("bossbar", "show " + Bukkit.plain(bar.name()) + " " + bar.color() + " " + bar.overlay());
    }

    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) print("bossbar", "hide " + Bukkit.plain(bar.name()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound", sound + " " + volume + " " + pitch);
    }
}
