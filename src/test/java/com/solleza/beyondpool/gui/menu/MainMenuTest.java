/*
 * Starts the app and moves through the menus by tapping buttons by id or pressing Back, waiting
 * each time for the expected menu class to show. The tests check the way to each menu and back,
 * the pages the links open, the one-time rate prompt on exit and that Exit then Yes ends the app.
 */
package com.solleza.beyondpool.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;

import com.solleza.beyondpool.host.Player;
import com.solleza.beyondpool.state.UserSettings;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

/**
 * The menus a player reaches from the main menu: going there and back, links, the rate prompt and
 * leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MainMenuTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * Taps a button by its id and waits until the menu of the given class shows.
	 */
	private void go(final String id, final Class<? extends Menu> menuClass) {
		player.tap(id);
		player.waitForMenu(menuClass);
	}

	private void back(final Class<? extends Menu> menuClass) {
		player.host.key("Back");
		player.waitForMenu(menuClass);
	}

	@Test
	public void everyMenuOpensAndGoesBackByButtonAndBackKey() {
		player.startSynced();
		go("MainMenu_Play", PlayMenu.class);
		go("PlayMenu_Single", PlaySingleMenu.class);
		back(PlayMenu.class);
		go("PlayMenu_Single", PlaySingleMenu.class);
		go("PlaySingleMenu_Back", PlayMenu.class);
		go("PlayMenu_Back", MainMenu.class);
		go("MainMenu_Settings", SettingsMenu.class);
		back(MainMenu.class);
		go("MainMenu_Settings", SettingsMenu.class);
		go("SettingsMenu_MainMenu", MainMenu.class);
		go("MainMenu_News", NewsMenu.class);
		back(MainMenu.class);
		go("MainMenu_Idea", IdeaMenu.class);
		go("IdeaMenu_Back", MainMenu.class);
		go("MainMenu_Credits", CreditsMenu.class);
		go("CreditsMenu_Back", MainMenu.class);
		go("MainMenu_Exit", ExitMenu.class);
		go("ExitMenu_No", MainMenu.class);
		// Back on the main menu opens ExitMenu, and Back again returns.
		back(ExitMenu.class);
		back(MainMenu.class);
	}

	@Test
	public void linksOpenTheirPages() {
		player.startSynced();
		for (Class<? extends Menu> menu : Arrays.asList(NewsMenu.class, IdeaMenu.class, CreditsMenu.class)) {
			String name = menu.getSimpleName();
			// Builds the main menu button id from the class name: NewsMenu gives "MainMenu_News".
			go("MainMenu_" + name.replace("Menu", ""), menu);
			player.tap(name + "_Link");
			// Two frames let the tap start its intent.
			player.host.frames(2);
			List<Intent> intents = player.host.getStartedIntents();
			Intent page = intents.get(intents.size() - 1);
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// The expected address comes from the string table, such as "NewsMenu_Url".
			assertEquals(VaxApp.getI18nString(name + "_Url"), page.getDataString());
			back(MainMenu.class);
		}
		// Exactly one intent per link, so nothing else started an intent during the run.
		assertEquals(3, player.host.getStartedIntents().size());
	}

	@Test
	public void rateMenuShowsOnceAndLaterGoesToExitWithNoLevel() {
		player.startSynced();
		UserSettings settings = VaxApp.getUserSettings();
		// Set so that the first Exit opens RateMenu.
		settings.showRateMenuOnActivation.set(true);
		go("MainMenu_Exit", RateMenu.class);
		go("RateMenu_Later", ExitMenu.class);
		assertTrue(settings.rateWasClickedLater.get());
		// Later clears the flag, so the next Exit goes straight to ExitMenu.
		assertFalse(settings.showRateMenuOnActivation.get());
		go("ExitMenu_No", MainMenu.class);
		go("MainMenu_Exit", ExitMenu.class);
	}

	@Test
	public void exitYesLeavesTheApp() {
		player.startSynced();
		go("MainMenu_Exit", ExitMenu.class);
		player.tap("ExitMenu_Yes");
		// Waits until the host no longer reports the app as running.
		player.waitUntil("the app to leave", () -> !player.host.isRunning());
	}
}
