/*
 * Runs the plugin's lifecycle and owns the shared MySQL connection and the in-memory account
 * cache. On enable it connects using the YAML settings, creates the Konten table if needed, reads
 * the highest row ID and loads each stored row into a map from player UUID to Konto, then
 * registers the command executor. A joining player with no row under their name gets a new Konto,
 * which inserts the row and is cached. Konto and KotoBefehle reach the database only through the
 * static connection and hasSQLEntry, so openConnection must succeed before they run any query.
 */
package me.sameplayer.geldsystem;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Geldsystem extends JavaPlugin implements Listener{
	
	/**
	 * Shared by Konto and KotoBefehle; stays null if the folder check or the connect attempt
	 * fails.
	 */
	public static Connection connection;
	private String host, database, username, password;
	private int port;
	/**
	 * Highest ID found at enable. On an empty table MAX returns SQL NULL and getInt maps that to
	 * 0, so the load loop runs zero times.
	 */
	private int loop;
	private static HashMap<UUID, Konto> konten = new HashMap<>();

	public void onEnable() {
		
		openConnection();	
		Bukkit.getPluginManager().registerEvents(this, this);
		SQLFile.loadConfig();
		
		try {
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT MAX(ID) AS ID FROM Konten;");
			ResultSet resultSet = preparedStatement.executeQuery();
			if(resultSet.next()) {
				loop = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		System.out.println(loop);
		
		// Load every stored account into the cache, from the highest ID down
		for(int i = loop;i >= 1;i--) {
			try {
				// Gaps in the IDs are skipped: with rows 1, 2 and 5, the loop from 5 down finds
				// nothing for 4 and 3.
				PreparedStatement preparedStatement = connection.prepareStatement("SELECT SpielerName FROM Konten WHERE ID = " + i + ";");	
				ResultSet resultSet = preparedStatement.executeQuery();
				if(resultSet.next()) {
					// The cache key is resolved from the stored name, not read from the
					// SpielerUUID column.
					UUID uuid = Bukkit.getOfflinePlayer(resultSet.getString(1)).getUniqueId();
					OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);
					getKonten().put(uuid, new Konto(p.getName(), i));
					// getKontostand here runs a second query for each loaded row.
					Bukkit.getConsoleSender().sendMessage("§eDEBUG: §c" + getKonten().get(uuid).getKontoID() + " " + getKonten().get(uuid).getKontoinhaber() + " " + getKonten().get(uuid).getKontostand());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		getCommand("Geldsystem").setExecutor(new KotoBefehle());
		
	}
	
	public void onDisable() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when at least one row has target in the given column; false when none match or the
	 * query fails. Table and column names are placed in the query text, so only target is a bound
	 * parameter.
	 */
	public static boolean hasSQLEntry(String target, String tablename, String columnname) {  
		try {
			String SQL = "SELECT * FROM "+tablename+" WHERE "+columnname+" = ?;";	
			PreparedStatement preparedStatement = connection.prepareStatement(SQL);
			preparedStatement.setString(1, target);
			ResultSet hasEntry = preparedStatement.executeQuery();
			if (hasEntry.next()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();	
		}
		return false; 
	}
	
	/**
	 * Connects only when the plugins/Geldsystem folder exists, and otherwise shuts the server
	 * down. The null-or-closed check repeats inside the lock so that two callers cannot both open
	 * a connection. SQL and driver errors are printed and leave the connection as it was.
	 */
	public void openConnection() {
		File config = new File("plugins/Geldsystem");
		if(config.exists()) {
			try {
				if (connection == null || connection.isClosed()) {
					host = SQLFile.cfg.getString("SQL.Host");
					port = SQLFile.cfg.getInt("SQL.Port");
					database = SQLFile.cfg.getString("SQL.Datenbank");
					username = SQLFile.cfg.getString("SQL.Benutzer");
					password = SQLFile.cfg.getString("SQL.Passwort");

					synchronized (this) {
						if (connection == null || connection.isClosed()) {
							Class.forName("com.mysql.jdbc.Driver");
							connection = DriverManager.getConnection("jdbc:mysql://" + this.host + ":" + this.port + "/" + this.database, this.username, this.password);						
						}
					}
					
					createTable(); 
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}else {
			Bukkit.shutdown();
		}


	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		
		Player p = e.getPlayer();
		
		for(OfflinePlayer pp :  Bukkit.getOfflinePlayers()) {
			p.sendMessage(pp.getName());
		}
		
		// Whether an account exists is checked by SpielerName.
		if(!hasSQLEntry(p.getName(), "Konten", "SpielerName")) {
			int ID = 0;
			try {
				PreparedStatement preparedStatement = connection.prepareStatement("SELECT MAX(ID) AS ID FROM Konten;");
				ResultSet resultSet = preparedStatement.executeQuery();
				if(resultSet.next()) {
					 ID = resultSet.getInt(1);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				return;
			}
			// The new ID is one past the current maximum: with highest ID 7 the account gets 8,
			// and with an empty table 0 + 1 = 1.
			Konto konto = new Konto(p.getName(), ID +1);
			konto.register();
			getKonten().put(p.getUniqueId(), konto);
		}
	}
	
	public static Statement statement;
	 
	public void createTable() {  
		try {
			statement = connection.createStatement();	
		} catch (SQLException e) {
			e.printStackTrace();	
		}
		
		try {
			// IF NOT EXISTS leaves an existing table and its rows untouched on each connect.
			PreparedStatement preparedStatement = connection.prepareStatement("CREATE TABLE IF NOT EXISTS Konten (ID int NOT NULL AUTO_INCREMENT, SpielerName varchar(255) NOT NULL, SpielerUUID varchar(255) NOT NULL, Kontostand double NOT NULL, PRIMARY KEY(ID));");
			preparedStatement.execute(); 
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Returns the live map itself; callers read it and add entries directly.
	 */
	public static HashMap<UUID, Konto> getKonten() {
		return konten;
	}

	
	
}
