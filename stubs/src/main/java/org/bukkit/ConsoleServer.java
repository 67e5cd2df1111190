// A stand-in for a Bukkit server: enables the plug-in that plugin.yml names, runs each console line
// as a command, and disables the plug-in at the end of input.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements CommandSender {
	public final JavaPlugin plugin;
	private final Map<String, Object> commands;

	public ConsoleServer(File pluginsFolder) throws Exception {
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Object>) yml.get("commands");
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
		String name = (String) yml.get("name");
		pluginsFolder.mkdir();
		plugin.init(name, new File(pluginsFolder, name));
		plugin.onEnable();
	}

	public void dispatch(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").split(" ");
		// Only the command names listed in plugin.yml match here, whereas Bukkit also accepts
		// their aliases.
		if (!commands.containsKey(words[0])) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			// The result of onCommand is dropped here, whereas Bukkit sends the usage text from
			// plugin.yml when it is false.
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage(e.toString());
		}
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("plugins"));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			server.dispatch(server, in.nextLine());
		}
		server.plugin.onDisable();
	}
}
