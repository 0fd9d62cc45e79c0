// Stand-in for the Minecraft server that loads Bukkit plug-ins; not the real server.
// Run it in a server folder: it loads each jar in plugins/ by its plugin.yml, then reads console lines:
//   join NAME | op NAME | as NAME <command line> | tab NAME <command line> | stop | <console command line>
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	/** Everyone who has joined, kept in players.txt across restarts. */
	final Map<UUID, String> players = new LinkedHashMap<>();
	public final Set<UUID> ops = new HashSet<>();
	/** By name and alias, in lower case. */
	public final Map<String, Command> commands = new HashMap<>();
	final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final List<JavaPlugin> enabled = new ArrayList<>();
	private final Path playersFile = Path.of("players.txt");
	boolean running = true;

	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
		Server server = new Server();
		Bukkit.server = server;
		if (Files.exists(server.playersFile)) {
			for (String name : Files.readAllLines(server.playersFile)) {
				server.players.put(uuidOf(name), name);
			}
		}
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (server.running && (line = in.readLine()) != null) {
			server.handle(line);
		}
		System.out.println("Stopping server");
		server.enabled.forEach(JavaPlugin::onDisable);
		System.exit(0);
	}

	@SuppressWarnings("unchecked")
	private void load(File jar) throws Exception {
		Map<String, Object> yml;
		try (JarFile file = new JarFile(jar)) {
			yml = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
		}
		List<Command> own = new ArrayList<>();
		((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, properties) -> {
			Command command = new Command(String.valueOf(properties.get("usage")));
			own.add(command);
			commands.put(name.toLowerCase(), command);
			for (Object alias : (List<Object>) properties.getOrDefault("aliases", List.of())) {
				commands.put(alias.toString().toLowerCase(), command);
			}
		});
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
		System.out.println("Enabling " + yml.get("name") + " v" + yml.get("version"));
		try {
			plugin.onEnable();
			enabled.add(plugin);
		} catch (Throwable t) {
			System.out.println("Error occurred while enabling " + yml.get("name") + " (Is it up to date?)");
			t.printStackTrace();
			commands.values().removeAll(own);
			pluginManager.listeners.values().removeIf(p -> p == plugin);
		}
	}

	private void handle(String line) throws IOException {
		String[] words = line.split(" ", 3);
		switch (words[0]) {
			case "stop" -> running = false;
			case "join" -> {
				Player player = new Player(words[1]);
				online.put(words[1], player);
				if (players.put(player.getUniqueId(), words[1]) == null) {
					Files.writeString(playersFile, words[1] + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			case "op" -> ops.add(uuidOf(words[1]));
			case "as", "tab" -> {
				Player player = online.get(words[1]);
				if (player == null) {
					System.out.println(words[1] + " is not online");
				} else if (words[0].equals("as")) {
					dispatch(player, words[2]);
				} else {
					tab(player, words[2]);
				}
			}
			default -> dispatch(Bukkit.getConsoleSender(), line);
		}
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		String label = args[0].toLowerCase();
		Command command = commands.get(label);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			// An executor stays null until the plug-in calls setExecutor, and onCommand then
			// throws, so the sender sees the internal-error message; Bukkit's PluginCommand
			// instead starts with its owning plug-in as executor.
			if (!command.executor.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length))) {
				sender.sendMessage(command.usage.replace("<command>", label));
			}
		} catch (Throwable t) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			t.printStackTrace();
		}
	}

	/** The executor answers when it is a TabCompleter; without an answer, the online players' names. */
	private void tab(Player player, String commandLine) {
		String[] args = commandLine.split(" ", -1);
		String label = args[0].toLowerCase();
		Command command = commands.get(label);
		List<String> completions = null;
		if (command != null && command.executor instanceof TabCompleter completer) {
			completions = completer.onTabComplete(player, command, label, Arrays.copyOfRange(args, 1, args.length));
		}
		// Without an answer from a completer, this prints every online name, unfiltered and
		// unsorted; Bukkit instead offers only the names that start with the last word, sorted.
		System.out.println(completions != null ? completions : online.keySet());
	}
}
