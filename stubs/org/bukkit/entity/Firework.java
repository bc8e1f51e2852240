// Paper stand-in: a firework, printed once its meta is set.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework {

    private final Location location;

    public Firework(Location location) { this.location = location; }

    public FireworkMeta getFireworkMeta() { return new FireworkMeta(); }

    public void setFireworkMeta(FireworkMeta meta) { System.out.println("[firework] " + location + " " + meta); }
}
