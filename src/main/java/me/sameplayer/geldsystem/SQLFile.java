/*
 * Keeps the plugin's settings as static YAML state, read from plugins/Geldsystem/Config.yml when
 * the class loads. loadConfig adds defaults for the SQL connection, currency and start balance,
 * copies any missing ones into the file and saves it.
 */
package me.sameplayer.geldsystem;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class SQLFile {
	public static File file = new File("plugins/Geldsystem", "Config.yml");
	public static YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	/**
	 * Write errors are printed, not thrown.
	 */
	public static void saveConfig() {
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void loadConfig() { 
		cfg.addDefault("SQL.Host", "localhost");
		cfg.addDefault("SQL.Port", 3306);
		cfg.addDefault("SQL.Datenbank", "database");
		cfg.addDefault("SQL.Benutzer", "root");
		cfg.addDefault("SQL.Passwort", "");
		cfg.addDefault("Geldsystem.Währung", "€");
		cfg.addDefault("Geldsystem.Startguthaben", 130);
		
		
		cfg.options().copyDefaults(true);
		saveConfig();
	}


	
	public static void reloadConfig() {
		// Reads the file again; loadConfig then writes only the missing keys' defaults.
		cfg = YamlConfiguration.loadConfiguration(file);
		loadConfig();
	}

}
