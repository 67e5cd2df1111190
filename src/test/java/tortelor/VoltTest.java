/*
 * Drives the plug-in through the stub ConsoleServer with a fake sender that records every message
 * and whose permission answer the allowed flag sets. Scripts are written under TorteLor in a
 * temporary plug-in folder and then loaded by command. One test checks that globals carry over
 * between loads, that a load leaks no file descriptors and that disabling logs the shutdown
 * warning. The other checks that malformed, unknown, escaping or unauthorised calls each give
 * exactly one refusal message.
 */
package tortelor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ConsoleServer;
import org.bukkit.command.CommandSender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VoltTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private final List<String> seen = new ArrayList<>();

	/**
	 * Read on every hasPermission call, so setting it false mid-test revokes permission for every
	 * later command.
	 */
	private boolean allowed = true;
	private final CommandSender sender = new CommandSender() {
		public void sendMessage(String message) {
			seen.add(message);
		}

		public boolean hasPermission(String permission) {
			return allowed;
		}
	};

	/**
	 * Files.writeString does not create parent folders, so this works only once the server's
	 * enable step has made the TorteLor folders.
	 */
	private void script(String path, String lua) throws Exception {
		Files.writeString(new File(plugins.getRoot(), "TorteLor/" + path).toPath(), lua);
	}

	@Test
	public void enablesRunsScriptsInOneEngineAndDisables() throws Exception {
		ConsoleServer server = new ConsoleServer(plugins.getRoot());
		assertTrue(new File(plugins.getRoot(), "TorteLor/scripts").isDirectory());
		script("scripts/a.lua", "x = 41");
		script("scripts/b.lua", "y = x + 1");
		server.dispatch(sender, "voltload a");
		// Counts this process's open descriptors on Linux after the first load. The second load
		// must leave the count unchanged, so the script file has to be closed after reading.
		int open = new File("/proc/self/fd").list().length;
		server.dispatch(sender, "/voltload b");
		assertEquals(open, new File("/proc/self/fd").list().length);
		// b.lua reads the x that a.lua set, so 41 + 1 = 42 shows that both scripts ran in the same
		// engine.
		assertEquals(42, Volt.engine.get("y").toint());
		// The filter's result decides whether a record is published, and seen.add returns true, so
		// records still print while being captured.
		server.plugin.getLogger().setFilter(record -> seen.add(record.getMessage()));
		server.plugin.onDisable();
		assertTrue(seen.contains("Volt Scripts will not work after shut down is completed."));
	}

	@Test
	public void refusesBadCalls() throws Exception {
		ConsoleServer server = new ConsoleServer(plugins.getRoot());
		script("outside.lua", "");
		refused(server, "voltload", "Usage: /voltload");
		refused(server, "voltload a b", "Usage: /voltload");
		refused(server, "voltload nope", "Script not found!");
		// A path that leaves the scripts folder must be reported as not found even though
		// outside.lua exists one level up.
		refused(server, "voltload ../outside", "Script not found!");
		allowed = false;
		// a.lua was never written, so getting the permission message shows that permission is
		// checked before the script lookup.
		refused(server, "voltload a", "don't have permission");
	}

	private void refused(ConsoleServer server, String line, String message) {
		seen.clear();
		server.dispatch(sender, line);
		// Exactly one message means a refusal may not also send an exception text.
		assertEquals(1, seen.size());
		assertTrue(seen.get(0).contains(message));
	}
}
