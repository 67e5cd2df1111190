package tortelor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ConsoleServer;
import org.bukkit.command.CommandSender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VoltTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	private final List<String> seen = new ArrayList<>();

	private boolean allowed = true;
	private final CommandSender sender = new CommandSender() {
		public void sendMessage(String message) {
			seen.add(message);
		}

		public boolean hasPermission(String permission) {
			return allowed;
		}
	};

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
		server.dispatch(sender, "/voltload b");
		assertEquals(42, Volt.engine.get("y").toint());
		Logger.getLogger("TorteLor").addHandler(new Handler() {
			public void publish(LogRecord record) {
				seen.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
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
		refused(server, "voltload ../outside", "Script not found!");
		allowed = false;
		refused(server, "voltload a", "don't have permission");
	}

	private void refused(ConsoleServer server, String line, String message) {
		seen.clear();
		server.dispatch(sender, line);
		assertEquals(1, seen.size());
		assertTrue(seen.get(0).contains(message));
	}
}
