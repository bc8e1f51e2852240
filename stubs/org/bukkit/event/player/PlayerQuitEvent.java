// Paper stand-in: the message left set is broadcast.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/**
 * Extends no event class here, unlike Paper's PlayerEvent subclass.
 */
public class PlayerQuitEvent {

    private final Player player;
    private Component quitMessage;

    public PlayerQuitEvent(Player player, Component quitMessage) {
        this.player = player;
        this.quitMessage = quitMessage;
    }

    public Player getPlayer() { return player; }

    public Component quitMessage() { return quitMessage; }

    public void quitMessage(Component message) { quitMessage = message; }
}
