/*
 * Tests the Geldsystem plug-in end to end. Each test writes the plug-in's Config.yml with the
 * database settings, copies the built plug-in jar into plugins/ and drops the Konten table. It
 * then starts the server jar built from stubs/ as a child process, feeds it console lines, and
 * checks what it printed and which rows it left. players.txt in the working folder is never
 * cleared, so names that joined in one test stay known in later ones, while account rows start
 * afresh in each test. The last test instead calls the plug-in's classes directly inside the test
 * JVM.
 */
package me.sameplayer.geldsystem;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs in target/server (surefire's working directory), the stand-in server's folder, against the
 * MariaDB database geldsystem that .ci/run creates.
 */
class GeldsystemTest {

	private static final Path CONFIG = Path.of("plugins/Geldsystem/Config.yml");
	private static final String SQL = "SQL:\n  Host: localhost\n  Port: 3306\n  Datenbank: geldsystem\n  Benutzer: geldsystem\n  Passwort: geldsystem\n";

	@BeforeEach
	void vorbereiten() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, SQL);
		// The plug-in jar is built one folder up; REPLACE_EXISTING lets every test copy it again
		// over the previous copy.
		Files.copy(Path.of("../Geldsystem.jar"), Path.of("plugins/Geldsystem.jar"), StandardCopyOption.REPLACE_EXISTING);
		try (Connection connection = verbinden()) {
			// Dropping the table, rather than emptying it, also removes constraints such as the
			// CHECK that hinzufuegenUndAbziehenOhneUntergrenze adds, so that constraint cannot
			// leak into the next test.
			connection.createStatement().execute("DROP TABLE IF EXISTS Konten");
		}
	}

	private static Connection verbinden() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/geldsystem", "geldsystem", "geldsystem");
	}

	/** Each row as "ID SpielerName Kontostand". */
	private static List<String> konten() throws Exception {
		List<String> zeilen = new ArrayList<>();
		try (Connection connection = verbinden(); ResultSet resultSet = connection.createStatement().executeQuery("SELECT ID, SpielerName, Kontostand FROM Konten ORDER BY ID")) {
			while (resultSet.next()) {
				// Kontostand is read as a double, so a stored 130 appears as "130.0", which is the
				// form every expected row uses.
				zeilen.add(resultSet.getInt(1) + " " + resultSet.getString(2) + " " + resultSet.getDouble(3));
			}
		}
		return zeilen;
	}

	/** Starts the stand-in server in ordner, types the lines into its console and returns all it printed. */
	private static String server(Path ordner, String... zeilen) throws Exception {
		// Finds the jar that holds the Server class, the stub server, and the next line runs it
		// with the same java as the tests and the given folder as its working directory.
		String jar = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar).directory(ordner.toFile()).redirectErrorStream(true).start();
		// Closing the writer ends standard input, so the server's readLine returns null, its loop
		// ends, it disables the plug-ins and exits; without the close the process would never
		// finish.
		try (Writer writer = new OutputStreamWriter(process.getOutputStream(), UTF_8)) {
			for (String zeile : zeilen) {
				writer.write(zeile + "\n");
			}
		}
		// All output is read before waitFor, so a child that fills the pipe cannot block while the
		// test waits for it to end.
		String ausgabe = new String(process.getInputStream().readAllBytes(), UTF_8);
		process.waitFor();
		return ausgabe;
	}

	private static String server(String... zeilen) throws Exception {
		return server(Path.of("."), zeilen);
	}

	@Test
	void startLaedtKontenUndSchreibtFehlendeSchluessel() throws Exception {
		Files.writeString(CONFIG, SQL + "Geldsystem:\n  Startguthaben: 200\n");
		// The first run creates both accounts with the configured start balance of 200. The second
		// run shows what the plug-in loads at start, and its DEBUG lines list ID 2 before ID 1.
		server("join Alice", "join Bob");
		String ausgabe = server("geldsystem konto Bob");
		assertTrue(ausgabe.contains("§eDEBUG: §c2 Bob 200.0\n§eDEBUG: §c1 Alice 200.0\n"), ausgabe);
		assertTrue(ausgabe.contains("§7KontoID§8: §c2\n§7Kontoinhaber§8: §cBob\n"), ausgabe);
		String config = Files.readString(CONFIG);
		// Missing keys such as the currency are written into Config.yml, while the Startguthaben
		// of 200 that was already set is kept.
		assertTrue(config.contains("Währung: €") && config.contains("Startguthaben: 200\n"), config);
	}

	@Test
	void ohneOrdnerWirdDerServerHeruntergefahren() throws Exception {
		// Uses a separate server folder whose plugins/ holds the jar but no Geldsystem folder. The
		// config is deleted first, then its folder, which deleteIfExists removes only when it is
		// empty.
		Path ohne = Path.of("../ohne");
		Files.deleteIfExists(ohne.resolve(CONFIG));
		Files.deleteIfExists(ohne.resolve(CONFIG).getParent());
		Files.createDirectories(ohne.resolve("plugins"));
		Files.copy(Path.of("plugins/Geldsystem.jar"), ohne.resolve("plugins/Geldsystem.jar"), StandardCopyOption.REPLACE_EXISTING);
		String ausgabe = server(ohne, "hallo");
		// Once the server is shut down, its loop stops before it reads "hallo", so no
		// unknown-command reply appears, yet the config file has still been written.
		assertFalse(ausgabe.contains("Unknown command"), ausgabe);
		assertTrue(Files.exists(ohne.resolve(CONFIG)), ausgabe);
	}

	@Test
	void beitrittLegtGenauEinKontoAn() throws Exception {
		String ausgabe = server("join Alice", "join Alice", "as Alice geldsystem info");
		// Joining twice gives one row; 130.0 is the plug-in's start balance when Config.yml sets
		// none.
		assertEquals(List.of("1 Alice 130.0"), konten());
		assertTrue(ausgabe.contains("[Alice] §7KontoID§8: §c1\n[Alice] §7Kontoinhaber§8: §cAlice\n"), ausgabe);
	}

	@Test
	void ohneArgumenteZeigtDieBenutzung() throws Exception {
		// Only Alice is op, so her usage line differs from Bob's, and the console gets a third
		// variant.
		String ausgabe = server("join Alice", "op Alice", "join Bob", "as Alice geldsystem", "as Bob geldsystem", "geldsystem");
		assertTrue(ausgabe.contains("[Alice] /Geldsystem [hinzufügen/abziehen/konto] [Anzahl] [Spieler]\n"
				+ "[Bob] /Geldsystem [info] [Anzahl] [Spieler]\n/Geldsystem [hinzufügen/abziehen] [Anzahl] [Spieler]\n"), ausgabe);
	}

	@Test
	void eigenesKonto() throws Exception {
		String ausgabe = server("join Alice", "op Alice", "join Bob", "as Alice geldsystem konto", "as Bob gs info", "as Bob geld informationen");
		assertTrue(ausgabe.contains("[Alice] §7Kontoinhaber§8: §cAlice\n[Alice] §7Kontostand§8: §c130.0\n"), ausgabe);
		// Splitting into 3 parts means Bob's owner line appears exactly twice, once for the gs
		// alias with info and once for geld with informationen.
		assertEquals(3, ausgabe.split("\\[Bob\\] §7Kontoinhaber§8: §cBob\n").length, ausgabe);
	}

	@Test
	void fremdesKonto() throws Exception {
		// Carol is known from players.txt but never joins, so she has played before yet has no row
		// in the freshly dropped table.
		Files.writeString(Path.of("players.txt"), "Carol\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		String ausgabe = server("join Alice", "op Alice", "join Bob", "as Alice geldsystem konto Bob", "geldsystem konto Bob", "geldsystem konto Nobody", "as Alice geldsystem konto Carol", "geldsystem konto Carol");
		assertTrue(ausgabe.contains("[Alice] §7Kontoinhaber§8: §cBob\n"), ausgabe);
		assertTrue(ausgabe.contains("\n§7Kontoinhaber§8: §cBob\n"), ausgabe);
		assertTrue(ausgabe.contains("\n§eDieser Spieler hat kein Konto!\n"), ausgabe);
		assertTrue(ausgabe.contains("[Alice] §eDieser Spieler hat kein Konto!\n") && !ausgabe.contains("internal error"), ausgabe);
	}

	@Test
	void hinzufuegenUndAbziehenOhneUntergrenze() throws Exception {
		// Bob goes from 130 to 150, then to -50: no lower bound stops the deduction.
		String ausgabe = server("join Alice", "op Alice", "join Bob", "geldsystem hinzufügen 20 Bob", "as Alice gs abziehen 200 Bob");
		assertTrue(ausgabe.contains("\n§cBob §ewurden §c20.0 §ezum Konto hinzugefügt!\n"), ausgabe);
		assertTrue(ausgabe.contains("[Alice] §cBob §ewurden §c200.0 §evom Konto abgezogen!\n"), ausgabe);
		// A failed UPDATE is reported as no success.
		try (Connection connection = verbinden()) {
			// With balances held between -1000 and 1000, adding 2000 (to 1950) and deducting 2000
			// (to -2050) both fail in the database, so neither success message appears and the
			// rows stay as they were.
			connection.createStatement().execute("ALTER TABLE Konten ADD CHECK (Kontostand BETWEEN -1000 AND 1000)");
		}
		// Ops are not kept across server runs, so Alice is made op again.
		ausgabe = server("join Alice", "op Alice", "geldsystem hinzufügen 2000 Bob", "as Alice gs abziehen 2000 Bob");
		assertFalse(ausgabe.contains("2000.0"), ausgabe);
		assertEquals(List.of("1 Alice 130.0", "2 Bob -50.0"), konten());
	}

	@Test
	void tabVervollstaendigung() throws Exception {
		String ausgabe = server("join Alice", "op Alice", "join Bob", "tab Alice geldsystem x", "tab Bob gs x");
		// The op is offered the three admin subcommands; the non-op is offered only the two info
		// names.
		assertTrue(ausgabe.contains("\n[hinzufügen, abziehen, konto]\n[informationen, info]\n"), ausgabe);
	}

	@Test
	void setKontostandUndReloadConfig() throws Exception {
		server("join Bob");
		// From here the plug-in's classes run inside the test JVM, so the connection is opened
		// directly, and Bob's row from the join above has ID 1.
		new Geldsystem().openConnection();
		PrintStream out = System.out;
		ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		// setKontostand prints its message to standard output, which is captured here and restored
		// in finally so later output still reaches the console.
		System.setOut(new PrintStream(ausgabe, true, UTF_8));
		try {
			new Konto("Bob", 1).setKontostand(50);
		} finally {
			System.setOut(out);
		}
		assertEquals("§aBob§es Kontostand wurde von§a 130.0§e auf§a 50.0 §egesetzt!\n", ausgabe.toString(UTF_8));
		assertEquals(List.of("1 Bob 50.0"), konten());
		// After reloadConfig, Config.yml must still hold the database settings.
		SQLFile.reloadConfig();
		assertTrue(Files.readString(CONFIG).contains("Datenbank: geldsystem\n"));
	}
}
