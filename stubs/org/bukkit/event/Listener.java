// Paper stand-in: events go to its @EventHandler methods.
package org.bukkit.event;

public interface Listener { }
