// Stand-in for Bukkit's JavaPlugin; not the real API.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;

public abstract class JavaPlugin {

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** A command from plugin.yml, by name or alias; null for one it doesn't list. */
	public Command getCommand(String name) {
		return Bukkit.getServer().commands.get(name.toLowerCase());
	}
}
