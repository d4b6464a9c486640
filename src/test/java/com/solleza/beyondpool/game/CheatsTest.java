/*
 * Starts the app, opens the settings menu and types cheat names into the player-name field, key by
 * key. The requests the app sends are caught by a loopback HttpServer whose handler records
 * method, URI and body into posts. The JVM proxy properties point there for the test and are
 * restored afterwards, together with stopping the server and finishing the player.
 */
package com.solleza.beyondpool.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solleza.beyondpool.gui.menu.SettingsMenu;
import com.solleza.beyondpool.host.Player;
import com.sun.net.httpserver.HttpServer;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

/**
 * Player names typed into the settings menu's name field trigger the cheats. The log upload goes
 * to a local HTTP server set as the JVM's HTTP proxy, so no outside address is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CheatsTest {
	private final Player player = new Player();
	/**
	 * Copy-on-write because the server's thread adds while the test thread reads.
	 */
	private final List<String> posts = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private String oldProxyHost;
	private String oldProxyPort;

	@After
	public void finish() {
		player.finish();
		// Null if the test stopped before the server was created.
		if (server != null) server.stop(0);
		restore("http.proxyHost", oldProxyHost);
		restore("http.proxyPort", oldProxyPort);
	}

	private static void restore(final String key, final String value) {
		// A property that was unset before is cleared, not set to null.
		if (value == null) System.clearProperty(key);
		else System.setProperty(key, value);
	}

	private void type(final String text) {
		player.host.key("Home");
		for (char c : text.toCharArray()) player.host.key(String.valueOf(c));
	}

	@Test
	public void benchmarkAndLogCheatsUploadTheLogAndCrashCheatIsCaught() throws Exception {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		oldProxyHost = System.getProperty("http.proxyHost");
		oldProxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		// These properties send the JVM's plain HTTP requests through the local server as a proxy.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		player.startSynced();
		player.tap("MainMenu_Settings");
		player.waitForMenu(SettingsMenu.class);
		// The drags and the wait bring the name field into a place where tapScrolled can reach it.
		for (int i = 0; i < 3; i++) player.host.drag(360, 300, 360, 1100, 10);
		player.host.waitSeconds(2);
		player.tapScrolled("SettingsMenu_playerName");

		type("bpbm");
		assertEquals(1, posts.size());
		// The value after "&logData=", which is 9 characters long, is Base64; it is decoded to
		// check the log text.
		String log = new String(Base64.getDecoder().decode(posts.get(0).substring(posts.get(0).indexOf("&logData=") + 9)),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("raw MD finished") && log.contains("OBJ finished."));

		type("bplog");
		assertEquals("logSent", VaxApp.getUserSettings().playerName.get());
		assertEquals(2, posts.size());
		assertTrue(posts.get(1), posts.get(1).matches("POST \\S*/logger.php magic=8675309&logName=BeyondPool3D.log&logData=\\S+"));

		// Kept so that after the crash cheat the test can check that the same menu is still shown.
		Menu settings = VaxApp.getCurrentMenu();
		type("bpcrash");
		assertEquals("exceptionThrown", VaxApp.getUserSettings().playerName.get());
		assertEquals(3, posts.size());
		player.host.frames(10);
		// Ten frames later the menu instance is unchanged, so the thrown exception was caught
		// inside the app.
		assertSame(settings, VaxApp.getCurrentMenu());
	}
}
