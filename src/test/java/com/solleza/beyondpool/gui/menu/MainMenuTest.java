package com.solleza.beyondpool.gui.menu;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MainMenuTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	@Test
	public void playOpensThePlayMenuAndBackReturns() {
		player.start();
		player.tap("MainMenu_Play");
		player.waitForMenu(PlayMenu.class);
		player.host.key("Back");
		player.waitForMenu(MainMenu.class);
		assertTrue(VaxApp.getCurrentMenu() instanceof MainMenu);
	}
}
