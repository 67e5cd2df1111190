/*
 * Bukkit plugin that creates a TorteLor/scripts folder next to its own data folder and builds one
 * LuaJ standard globals environment when enabled. The /voltload command turns a script name into a
 * .lua file in that folder, checks that the file stays inside it, compiles the file with the
 * shared globals and runs it on the calling thread. onEnable must run before any command, because
 * the command reads the static engine it sets.
 */
package tortelor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

public class Volt extends JavaPlugin {
	
	public static Logger logger;
	/**
	 * Every loaded script shares it, so globals one script defines stay visible to later scripts;
	 * it is null until onEnable runs.
	 */
	public static Globals engine;
	
	@Override
	public void onEnable() {
		logger = getLogger();
		this.getLogger().info("Volt is now checking for a installation...");
		// The parent of the data folder is used so that TorteLor sits beside this plugin's folder,
		// not inside it.
		File pluginsDir = getDataFolder().getParentFile();
		File configFolder = new File(pluginsDir, "TorteLor");
		File scriptsFolder = new File(configFolder, "scripts");
		if (!configFolder.exists()) {
			configFolder.mkdir();
			scriptsFolder.mkdir();
		}
		this.getLogger().info("Volt has started to boot, loading ScriptEngine..");
		engine = JsePlatform.standardGlobals();
		this.getLogger().info("Volt has successfully loaded the ScriptEngine.");
		this.getLogger().info("TorteLor is now ready to be used.");
	}
	@Override
	public void onDisable() {
		this.getLogger().warning("Volt Scripts will not work after shut down is completed.");
		this.getLogger().info("Volt has shut down.");
	}
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	if (cmd.getName().equalsIgnoreCase("voltload")) {
    		if (!sender.hasPermission("tortelor.loadscripts")) {
    			sender.sendMessage(ChatColor.RED + "Sorry, you don't have permission. If you think this is a error, please report this to the administrators of the server.");
    			return true;
    		}
    		// Exactly one argument is accepted, and both wrong counts get the same usage message.
    		if (args.length > 1) {
    			sender.sendMessage(ChatColor.RED + "Usage: /voltload <scriptfilename>");
    			return true;	
    		}
    		if (args.length < 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /voltload <scriptfilename>");
                return true;
            }
    		String fileName = args[0];
    		File pluginsDir = getDataFolder().getParentFile();
    		File configFolder = new File(pluginsDir, "TorteLor");
    		File scriptsFolder = new File(configFolder, "scripts");
    		// The .lua suffix is added here, so /voltload test reads scripts/test.lua.
    		File file = new File(scriptsFolder, fileName + ".lua");
    		// Canonical paths resolve .. segments, so a name like ../x, which points at
    		// TorteLor/x.lua, fails the containment test.
    		if (!isInsideFolder(scriptsFolder, file) || !file.exists()) {
    			sender.sendMessage(ChatColor.RED + "Script not found!");
    			return true;
    		}
    		sender.sendMessage(ChatColor.GOLD + "TorteLor is now loading the script, script is only given basic lua java permissions.");
    		FileReader fileReader;
			try {
				fileReader = new FileReader(file);
			} catch (FileNotFoundException e) {
				sender.sendMessage(ChatColor.RED + "Volt caught a FileNotFoundException, the script was not found.");
				return true;
			}
    		LuaValue luaScript;
    		// The reader closes once compilation ends, and every script is compiled under the
    		// chunk name main.lua.
    		try (fileReader) {
    			luaScript = engine.load(fileReader, "main.lua");
    		} catch (IOException e) {
    			return true;
    		}
    		sender.sendMessage(ChatColor.GREEN + "Volt has successfully found the script! The script is now executing!");
    		luaScript.call();
    		return true;
    	}
		return false;
    }

    private static boolean isInsideFolder(File folder, File file) {
    	try {
    		// Path.startsWith compares whole name elements, so a sibling folder named scripts2
    		// does not count as inside scripts.
    		return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
    	} catch (IOException e) {
    		return false;
    	}
    }
}
