// Stand-in for Bukkit's static API: forwards to the stand-in server. Not the real Bukkit.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	static Server server;
	private static final ConsoleCommandSender console = new ConsoleCommandSender();

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(Server.uuidOf(name), name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID uuid) {
		return new OfflinePlayer(uuid, server.players.get(uuid));
	}

	public static OfflinePlayer[] getOfflinePlayers() {
		return server.players.keySet().stream().map(Bukkit::getOfflinePlayer).toArray(OfflinePlayer[]::new);
	}

	public static ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** As on a server, the plug-in's current work goes on; the server stops after it. */
	public static void shutdown() {
		server.running = false;
	}
}
