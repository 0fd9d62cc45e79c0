/*
 * Handles the Geldsystem command and its tab completion. Players with Geldsystem.Bearbeiten, and
 * the console, can show any player's account with konto and change a balance with hinzufügen or
 * abziehen, an amount and a player name. Other players can only show their own account with info
 * or informationen. The argument count selects the branch, account data comes from Geldsystem's
 * cache, and balance changes go through Konto, which writes to the database; returning false makes
 * Bukkit print the command's usage text.
 */
package me.sameplayer.geldsystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class KotoBefehle implements CommandExecutor, TabCompleter{

	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String s, String[] strings) {
		if (commandSender instanceof Player) {
			Player p = (Player) commandSender;
			UUID target = null;
			
			// The permission decides the whole subcommand set; the console branch below has no
			// permission check.
			if(p.hasPermission("Geldsystem.Bearbeiten")) {
				if(strings.length == 0) {
					p.sendMessage("/Geldsystem [hinzufügen/abziehen/konto] [Anzahl] [Spieler]");
					return true;
				}else if(strings.length == 1) {
					// Reads the sender's own account from the cache, which onEnable and the join
					// handler fill.
					if(strings[0].equalsIgnoreCase("konto")) {
						target = p.getUniqueId();
						p.sendMessage("§e---Konto---");
						p.sendMessage("§7KontoID§8: §c" + Geldsystem.getKonten().get(target).getKontoID());
						p.sendMessage("§7Kontoinhaber§8: §c" + Geldsystem.getKonten().get(target).getKontoinhaber());
						p.sendMessage("§7Kontostand§8: §c" + Geldsystem.getKonten().get(target).getKontostand());
						p.sendMessage("§e-----------");
						
						return true;
					}else {
						return true;
					}
				}else if(strings.length == 2) {
					// Only konto takes two arguments; any other first word falls through to the
					// final return false.
					if(strings[0].equalsIgnoreCase("konto")) {
						// The name is resolved to a UUID through the offline-player lookup. The
						// player must have played before and have an account in the cache.
						target = Bukkit.getOfflinePlayer(strings[1]).getUniqueId();
						if((Bukkit.getOfflinePlayer(target).hasPlayedBefore()) && Geldsystem.getKonten().containsKey(target)) {
							p.sendMessage("§e---Konto---");
							p.sendMessage("§7KontoID§8: §c" + Geldsystem.getKonten().get(target).getKontoID());
							p.sendMessage("§7Kontoinhaber§8: §c" + Geldsystem.getKonten().get(target).getKontoinhaber());
							p.sendMessage("§7Kontostand§8: §c" + Geldsystem.getKonten().get(target).getKontostand());
							p.sendMessage("§e-----------");
							return true;	
						}else {
							p.sendMessage("§eDieser Spieler hat kein Konto!");
						}
						
						return true;
					}
				}else if(strings.length == 3) {
						
					// A non-numeric amount returns false, so Bukkit prints the command's usage text.
					Double anzahl;
					try {
						anzahl = Double.parseDouble(strings[1]);	
					} catch (NumberFormatException e) {
						return false;
					}
					target = Bukkit.getOfflinePlayer(strings[2]).getUniqueId();
						
					
					
					// Existence is checked in the database by SpielerUUID, while the Konto itself
					// comes from the cache under the same UUID.
					if((Bukkit.getOfflinePlayer(target).hasPlayedBefore()) && Geldsystem.hasSQLEntry(target.toString(), "Konten", "SpielerUUID")) {
						// With a first word other than the two actions, the method still returns
						// true without a message. A failed update makes Konto return false, and
						// the sender then gets no confirmation.
						if(strings[0].equalsIgnoreCase("hinzufügen")) {
							if(Geldsystem.getKonten().get(target).addAmount(anzahl)) {
								p.sendMessage("§c" + Bukkit.getOfflinePlayer(target).getName() + " §ewurden §c" + anzahl + " §ezum Konto hinzugefügt!");		
							}
							return true;
						}else if(strings[0].equalsIgnoreCase("abziehen")) {
							if(Geldsystem.getKonten().get(target).removeAmount(anzahl)) {
								p.sendMessage("§c" + Bukkit.getOfflinePlayer(target).getName() + " §ewurden §c" + anzahl + " §evom Konto abgezogen!");			
							}
							return true;
						}
					}else {
						p.sendMessage("§eDieser Spieler hat kein Konto!");
					}
					
					return true;
						
				}
			}else {
				// Two or three arguments have no branch here and reach the final return false.
				if(strings.length == 0) {
					p.sendMessage("/Geldsystem [info] [Anzahl] [Spieler]");
					return true;
				}else if(strings.length == 1) {
					if((strings[0].equalsIgnoreCase("info") || strings[0].equalsIgnoreCase("informationen"))) {
						target = p.getUniqueId();
						p.sendMessage("§e---Konto---");
						p.sendMessage("§7KontoID§8: §c" + Geldsystem.getKonten().get(target).getKontoID());
						p.sendMessage("§7Kontoinhaber§8: §c" + Geldsystem.getKonten().get(target).getKontoinhaber());
						p.sendMessage("§7Kontostand§8: §c" + Geldsystem.getKonten().get(target).getKontostand());
						p.sendMessage("§e-----------");
						
						return true;
					}else {
						return true;
					}
				}
			}
		
		}else if (commandSender instanceof ConsoleCommandSender) {
			ConsoleCommandSender consoleCommandSender = (ConsoleCommandSender) commandSender;
			UUID target = null;
			
			if(strings.length == 0) {
				consoleCommandSender.sendMessage("/Geldsystem [hinzufügen/abziehen] [Anzahl] [Spieler]");
				return true;
			}else if(strings.length == 1) {
				
				return true;
			}else if(strings.length == 2) {
				if(strings[0].equalsIgnoreCase("konto")) {
					target = Bukkit.getOfflinePlayer(strings[1]).getUniqueId();
					if((Bukkit.getOfflinePlayer(target).hasPlayedBefore()) && Geldsystem.getKonten().containsKey(target)) {
						consoleCommandSender.sendMessage("§e---Konto---");
						consoleCommandSender.sendMessage("§7KontoID§8: §c" + Geldsystem.getKonten().get(target).getKontoID());
						consoleCommandSender.sendMessage("§7Kontoinhaber§8: §c" + Geldsystem.getKonten().get(target).getKontoinhaber());
						consoleCommandSender.sendMessage("§7Kontostand§8: §c" + Geldsystem.getKonten().get(target).getKontostand());
						consoleCommandSender.sendMessage("§e-----------");
						return true;	
					}else {
						consoleCommandSender.sendMessage("§eDieser Spieler hat kein Konto!");
					}
				}
				
				return true;
			}else if(strings.length == 3) {
				
				Double anzahl;
				try {
					anzahl = Double.parseDouble(strings[1]);	
				} catch (NumberFormatException e) {
					return false;
				}
				target = Bukkit.getOfflinePlayer(strings[2]).getUniqueId();
					
				
				
				// Same flow as the player branch: a database check by UUID, then the cached Konto
				// performs the change.
				if((Bukkit.getOfflinePlayer(target).hasPlayedBefore()) && Geldsystem.hasSQLEntry(target.toString(), "Konten", "SpielerUUID")) {
					if(strings[0].equalsIgnoreCase("hinzufügen")) {
						if(Geldsystem.getKonten().get(target).addAmount(anzahl)) {
							consoleCommandSender.sendMessage("§c" + Bukkit.getOfflinePlayer(target).getName() + " §ewurden §c" + anzahl + " §ezum Konto hinzugefügt!");		
						}
						return true;
					}else if(strings[0].equalsIgnoreCase("abziehen")) {
						if(Geldsystem.getKonten().get(target).removeAmount(anzahl)) {
							consoleCommandSender.sendMessage("§c" + Bukkit.getOfflinePlayer(target).getName() + " §ewurden §c" + anzahl + " §evom Konto abgezogen!");			
						}
						return true;
					}
				}else {
					consoleCommandSender.sendMessage("§eDieser Spieler hat kein Konto!");
				}
				
				return true;
					
			}
		}
		// Reached by senders that are neither players nor the console, and by argument counts that
		// no branch handles.
		return false;
	}

	/**
	 * Suggests first-argument words by permission: the three actions for Geldsystem.Bearbeiten,
	 * otherwise info and informationen. The list is not narrowed to what has already been typed.
	 */
	@Override
	public List<String> onTabComplete(CommandSender commandSender, Command command, String s, String[] strings) {
		List<String> tabComplete = new ArrayList<>();
		
		if(commandSender instanceof Player) {
			Player p = (Player) commandSender;
			if(p.hasPermission("Geldsystem.Bearbeiten")) {
				if(strings.length == 1) {
					tabComplete.add("hinzufügen");
					tabComplete.add("abziehen");
					tabComplete.add("konto");					
					return tabComplete;
				}
			}else {
				if(strings.length == 1) {
					tabComplete.add("informationen");
					tabComplete.add("info");				
					return tabComplete;
				}
			}
			
			if(strings.length == 1) {	
				if((s.equalsIgnoreCase("geldsystem")||s.equalsIgnoreCase("gs")) || s.equalsIgnoreCase("geld")) {
					return Arrays.asList("hinzufügen", "abziehen", "konto");
				}
			}		
		}else if (commandSender instanceof ConsoleCommandSender) {
			
		}
		// Returning null lets Bukkit fall back to its default completion, online player names, for
		// later arguments and for the console.
		return null;
	}
	
	

}
