// Stand-in for Bukkit's Player: an online player who types commands. Not the real API.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

	public Player(String name) {
		super(Server.uuidOf(name), name);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return Bukkit.getServer().ops.contains(getUniqueId());
	}
}
