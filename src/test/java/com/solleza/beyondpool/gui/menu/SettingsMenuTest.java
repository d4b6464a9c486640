/*
 * Each test starts the app through Player.startSynced, taps the settings menu elements by id, and
 * reads the shared UserSettings properties and the MusicManagerSingleton track. Music changes only
 * settle after a fade, so waitForFade runs between a tap and any check on the music. The restart
 * test finishes the app and starts a new one in the same process, then reads the stored values
 * back.
 */
package com.solleza.beyondpool.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Input;
import com.solleza.beyondpool.host.Player;
import com.solleza.beyondpool.state.UserSettings;

import vax.app.VaxApp;
import vax.audio.GameMusic;
import vax.audio.MusicManagerSingleton;

/**
 * The settings menu's kinds of element change their UserSettings value as a player taps them, and
 * the values are kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SettingsMenuTest {
	/**
	 * This field is not final because settingsAreKeptAfterARestart swaps in a freshly started
	 * Player, so finish() always closes the app that is running last.
	 */
	private Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * startSynced waits through the restart after the first sync, so the UserSettings returned
	 * belong to the instance the later taps act on.
	 */
	private UserSettings openSettings() {
		player.startSynced();
		player.tap("MainMenu_Settings");
		player.waitForMenu(SettingsMenu.class);
		return VaxApp.getUserSettings();
	}

	private void waitForFade() {
		// The fade time plus a 0.3 s margin, so a music fade out or fade in has ended before its
		// playing state or volume is checked.
		player.host.waitSeconds(VaxApp.getEngineSettings().getFadeTime() + 0.3f);
	}

	@Test
	public void checkboxesToggleTheirSettingAndMusicFadesOutAndIn() {
		UserSettings settings = openSettings();
		player.tap("SettingsMenu_soundEnabled");
		assertFalse(settings.soundEnabled.get());
		player.tap("SettingsMenu_soundEnabled");
		assertTrue(settings.soundEnabled.get());
		GameMusic music = MusicManagerSingleton.getCurrentMusic();
		assertTrue(music.isPlaying());
		player.tap("SettingsMenu_musicEnabled");
		waitForFade();
		assertFalse(settings.musicEnabled.get());
		assertFalse(music.isPlaying());
		// Once the fade out ends, the manager drops the track rather than keeping it paused.
		assertNull(MusicManagerSingleton.getCurrentMusic());
		player.tap("SettingsMenu_musicEnabled");
		waitForFade();
		assertTrue(settings.musicEnabled.get());
		assertTrue(MusicManagerSingleton.getCurrentMusic().isPlaying());
		assertEquals(0.5f, MusicManagerSingleton.getCurrentMusic().getVolume(), 1e-3f);
	}

	@Test
	public void trackbarPartSetsItsOrdinalAndTheMusicVolume() {
		UserSettings settings = openSettings();
		player.tap("SettingsMenu_volumeMusic2");
		assertEquals(2, settings.volumeMusic.get().intValue());
		waitForFade();
		// The stored ordinal changes as soon as the part is tapped, but the new volume is only
		// read after the fade.
		assertEquals(0.25f, MusicManagerSingleton.getCurrentMusic().getVolume(), 1e-3f);
	}

	@Test
	public void scrolledDownTheNameFieldTakesTypedKeys() {
		UserSettings settings = openSettings();
		for (int i = 0; i < 3; i++) {
			// Three drags of the finger from y 300 to 1100 move the page until the name field can
			// be tapped; the two-second wait lets the scroll settle, since tap reads its offset.
			player.host.drag(360, 300, 360, 1100, 10);
		}
		player.host.waitSeconds(2);
		player.tap("SettingsMenu_playerName");
		player.host.key("End");
		// Removes as many characters as the stored name holds, back from the end, so the field is
		// empty before typing; the uppercase keys B, O, B are expected to be stored as "bob".
		for (int i = settings.playerName.get().length(); i > 0; i--) {
			player.host.key(Input.Keys.BACKSPACE);
		}
		player.host.key("B");
		player.host.key("O");
		player.host.key("B");
		assertEquals("bob", settings.playerName.get());
	}

	@Test
	public void settingsAreKeptAfterARestart() {
		openSettings();
		player.tap("SettingsMenu_volumeMusic2");
		player.tap("SettingsMenu_musicEnabled");
		waitForFade();
		player.finish();
		// start rather than startSynced is enough here, since only the values loaded at startup
		// are read.
		player = new Player().start();
		UserSettings settings = VaxApp.getUserSettings();
		assertEquals(2, settings.volumeMusic.get().intValue());
		assertFalse(settings.musicEnabled.get());
		assertNull(MusicManagerSingleton.getCurrentMusic());
	}
}
