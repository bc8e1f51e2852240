// Paper stand-in: the message left set is broadcast.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/**
 * Extends no event class here, unlike Paper's PlayerEvent subclass.
 */
public class PlayerJoinEvent {

    private final Player player;
    private Component joinMessage;

    public PlayerJoinEvent(Player player, Component joinMessage) {
        this.player = player;
        this.joinMessage = joinMessage;
    }

    public Player getPlayer() { return player; }

    public Component joinMessage() { return joinMessage; }

    public void joinMessage(Component message) { joinMessage = message; }
}
