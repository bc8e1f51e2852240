// Paper stand-in: a world.
package org.bukkit;

import org.bukkit.entity.Firework;

public class World {

    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Always makes a Firework here, unlike Bukkit's spawn of the requested type.
     */
    public <T> T spawn(Location location, Class<T> type) {
        return type.cast(new Firework(location));
    }
}
