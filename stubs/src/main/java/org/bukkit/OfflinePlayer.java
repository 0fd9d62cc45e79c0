// Stand-in for Bukkit's OfflinePlayer; not the real API.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

	private final UUID uuid;
	private final String name;

	public OfflinePlayer(UUID uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	/** null for a UUID that never joined. */
	public String getName() {
		return name;
	}

	public boolean hasPlayedBefore() {
		return Bukkit.server.players.containsKey(uuid);
	}
}
