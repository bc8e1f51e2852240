// Paper stand-in: the console or a player; what it gets is printed.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;

public class CommandSender {

    private final String name;

    public CommandSender(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean hasPermission(String permission) { return Bukkit.isOp(name); }

    public void sendMessage(Component message) { print("message", Bukkit.plain(message)); }

    protected void print(String channel, String text) { System.out.println("[" + name + " " + channel + "] " + text); }
}
