/*
 * Plays single levels through the UI with a Player under Robolectric. The tutorial test opens pack
 * 0's level 1 and checks that the music switches from the menu track to a game track. It also
 * checks that the tutorial holds the first tap and gives way on the second, and that a straight
 * shot wins with one star, one cue ball and a score of 200. The band test shoots pack 1's level 1
 * sideways and steps 120 frames to see the ball's x velocity reverse.
 */
package com.solleza.beyondpool.ui3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.gui.menu.LevelEndMenu;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.TutorialMenu01;
import com.solleza.beyondpool.gui.menu.TutorialMenu02;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.audio.MusicManagerSingleton;
import vax.engine3d.GameLevel;
import vax.gui.menu.MenuText;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PlayLevelTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	@Test
	public void tutorialLevelShowsItsTutorialThenAStraightShotWinsWithTheStar() {
		player.startSynced();
		LevelPlay.openPack(player, 0);
		assertEquals("Menu", MusicManagerSingleton.getCurrentMusicAlias());
		LevelPlay.tapLevel(player, 1);
		player.waitForMenu(TutorialMenu01.class);
		// A level track alias is "Game" followed by three digits.
		assertTrue(MusicManagerSingleton.getCurrentMusicAlias().matches("Game\\d{3}"));
		Level3D level = LevelPlay.inPlay(player);
		// The first tap leaves the tutorial up and the level clock unstarted (start millis still
		// 0); the second tap dismisses it.
		player.host.tap(360, 400);
		player.host.waitSeconds(0.5f);
		assertTrue(VaxApp.getCurrentMenu() instanceof TutorialMenu01);
		assertEquals(0, level.getLevelStartMillis());
		player.host.tap(360, 400);
		// well before the tutorial's own switch, (3 hints + 4) s after it showed
		player.host.waitSeconds(1);
		assertTrue(VaxApp.getCurrentMenu() instanceof LevelOverlayMenu);
		player.waitForMenu(LevelOverlayMenu.class);

		// Straight up the table to z 52.
		LevelPlay.shoot(player, level, 0, 52);
		player.waitForMenu(LevelEndMenu.class);
		ScoreStats stats = level.getScoreStats();
		assertEquals(1, (int) stats.getValue(ScoreStats.Key.STARS));
		assertEquals(1, (int) stats.getValue(ScoreStats.Key.CUE_BALLS));
		assertEquals(GameLevel.State.WON, level.getLevelState());
		// easy mode halves (100 hole + 200 star + 2 x 50 balls left)
		player.waitUntil("final scores", () -> text("LevelEndMenu_Score").equals("200") && text("LevelEndMenu_Best").equals("200"));

		// Next from the tutorial's level 1 opens level 2 with its own tutorial menu.
		player.tap("LevelEndMenu_Next");
		player.waitForMenu(TutorialMenu02.class);
		assertEquals(2, LevelPlay.inPlay(player).getLevelNumberDescriptor().getLevelNr());
	}

	@Test
	public void aShotIntoTheBandBouncesTheBallBack() {
		player.startSynced();
		LevelPlay.openPack(player, 1);
		LevelPlay.tapLevel(player, 1);
		player.waitForMenu(LevelOverlayMenu.class);
		Level3D level = LevelPlay.inPlay(player);
		// Aimed at (-12, 50), off to the side so the ball meets the band.
		LevelPlay.shoot(player, level, -12, 50);
		float maxVx = 0;
		float minVx = 0;
		// Both extremes start at 0, so max only records positive x speed and min only negative.
		for (int i = 0; i < 120; i++) {
			player.host.frame();
			maxVx = Math.max(maxVx, level.cueBall.getLinearVelocity().x);
			minVx = Math.min(minVx, level.cueBall.getLinearVelocity().x);
		}
		// Fast one way (above 10) and back the other way (below -5) after the band.
		assertTrue(maxVx > 10 && minVx < -5);
		// The band hit counts as one collision and scores, and the level has not ended.
		assertEquals(1, (int) level.getScoreStats().getValue(ScoreStats.Key.COLLISIONS));
		assertTrue(level.getScoreStats().getValue(ScoreStats.Key.SCORE) > 0);
		assertFalse(VaxApp.getCurrentMenu() instanceof LevelEndMenu);
	}

	private String text(final String id) {
		// String.valueOf turns whatever getText returns into a String so equals compares content.
		return String.valueOf(((MenuText) player.actor(id)).getText());
	}
}
