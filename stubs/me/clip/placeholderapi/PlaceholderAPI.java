// PlaceholderAPI stand-in: fills the tokens it knows, leaves the rest.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_uuid%", player.getUniqueId().toString());
    }
}
