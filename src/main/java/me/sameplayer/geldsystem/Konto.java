/*
 * Represents one player's account by its Konten row ID and owner name. The balance is read from
 * the row each time: getKontostand queries it, and addAmount, removeAmount and setKontostand first
 * read it, then write the new value with an UPDATE on that ID before changing the cached field.
 * register inserts the row for an owner not yet stored, using the configured start balance. Every
 * method needs Geldsystem.connection to be open.
 */
package me.sameplayer.geldsystem;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class Konto {
	
	/**
	 * Cached balance, 0 until the first read; when the row is missing or a query fails, this last
	 * value is returned.
	 */
	private double Kontostand;
	private int KontoID;
	private String Kontoinhaber;
	
	public Konto(String kontoinhaber, int ID) {
		this.Kontoinhaber = kontoinhaber;	
		this.KontoID = ID;
		
	}
	
	/**
	 * Inserts only if no row exists yet under this owner name.
	 */
	public void register() { 
	
		if(!Geldsystem.hasSQLEntry(Kontoinhaber, "Konten", "SpielerName")) {
			try {
				// Inserting 0 into the AUTO_INCREMENT column lets MySQL pick the row's key (unless
				// NO_AUTO_VALUE_ON_ZERO is set); KontoID is not passed to the database here.
				PreparedStatement preparedStatement = Geldsystem.connection.prepareStatement("INSERT INTO Konten(ID, SpielerName, SpielerUUID, Kontostand) VALUES(0, ?, ?, ?);");
				preparedStatement.setString(1, Kontoinhaber);
				preparedStatement.setString(2, Bukkit.getOfflinePlayer(Kontoinhaber).getUniqueId().toString());
				// Defaults to 130 once SQLFile.loadConfig has run.
				preparedStatement.setDouble(3, SQLFile.cfg.getDouble("Geldsystem.Startguthaben"));
				preparedStatement.executeUpdate();
				Bukkit.getConsoleSender().sendMessage("§eNeuer Eintrag fuer §a" + Kontoinhaber + "§e!");
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public int getKontoID() {
		return KontoID;
	}

	public void setKontoID(int kontoID) {
		KontoID = kontoID;
	}

	public double getKontostand() {
		try {
			PreparedStatement preparedStatement = Geldsystem.connection.prepareStatement("SELECT Kontostand FROM Konten WHERE ID = " + getKontoID() + ";");
			ResultSet resultSet = preparedStatement.executeQuery();
			if(resultSet.next()) {
				Kontostand = resultSet.getDouble(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Kontostand;
	}
	
	public String getKontoinhaber() {
		return Kontoinhaber;
	}
	
	public boolean addAmount(double amount) {
		try {
			// Reads the current balance, then writes back the computed total. For example, 130 +
			// 20 stores 150. The cached balance changes only once the row is updated.
			double kontostand = getKontostand() + amount;
			PreparedStatement preparedStatement = Geldsystem.connection.prepareStatement("UPDATE Konten SET Kontostand = " + kontostand + " WHERE ID = " + getKontoID() + ";");
			preparedStatement.executeUpdate();
			Kontostand = kontostand;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		Bukkit.getConsoleSender().sendMessage("§a" + getKontoinhaber() + " §ewurden §a" + amount + " §ezum Kontostand hinzugefuegt!");
		return true;
	}
	
	/**
	 * No floor is applied: a balance of 130 minus 200 stores -70.
	 */
	public boolean removeAmount(double amount) {
		try {
			double kontostand = getKontostand() - amount;
			PreparedStatement preparedStatement = Geldsystem.connection.prepareStatement("UPDATE Konten SET Kontostand = " + kontostand + " WHERE ID = " + getKontoID() + ";");
			preparedStatement.executeUpdate();
			Kontostand = kontostand;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		Bukkit.getConsoleSender().sendMessage("§a" + getKontoinhaber() + " §ewurden §a" + amount + " §evom Kontostand abgezogen!");
		return true;
	}

	public void setKontostand(double kontostand) {
		// old is read only for the log line; on an SQL error the method returns without logging.
		double old = 0;
		try {
			old = getKontostand();
			PreparedStatement preparedStatement = Geldsystem.connection.prepareStatement("UPDATE Konten SET Kontostand = " + kontostand + " WHERE ID = " + getKontoID() + ";");
			preparedStatement.executeUpdate();
			Kontostand = kontostand;
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		
		Bukkit.getConsoleSender().sendMessage("§a" + getKontoinhaber()+ "§es Kontostand wurde von§a "+ old+"§e auf§a "+ kontostand +" §egesetzt!");
	}
	
	
	
}
