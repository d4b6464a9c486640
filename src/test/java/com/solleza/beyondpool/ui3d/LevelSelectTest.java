/*
 * Drives pack 1's level select under Robolectric with a Player. The first test checks the lock,
 * star and score flags of the first 12 previews before and after winning levels 1 to 4 with fixed
 * drags. It then checks that those flags hold after a restart, and that level 9 ignores taps until
 * four levels are starred and opens afterwards. The second test counts the model instances a
 * LevelPreview puts into a bare Engine3D across start, preview mode, purge and a restart.
 */
package com.solleza.beyondpool.ui3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector2;
import com.solleza.beyondpool.gui.menu.LevelEndMenu;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.LevelSelectMenu;
import com.solleza.beyondpool.gui.menu.PlaySingleMenu;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.engine3d.Engine3D;
import vax.engine3d.SimpleEngine3D;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LevelSelectTest {
	/** Where to drag the cue ball of pack 1's levels 1 to 4 to send it into the hole. */
	private static final float[][] WINNING_DRAGS = { { 0, 62 }, { -38.5f, 58.5f }, { 25, 62 }, { -42, 0 } };

	/**
	 * JUnit builds a new test instance per test, so each test gets its own Player.
	 */
	private final Player player = new Player();

	@After
	public void finish() {
		// The first test already finished and restarted its player midway, so this ends its second
		// session.
		player.finish();
	}

	@Test
	public void starsOfFourWonLevelsUnlockTheThirdRowAndAreKeptAfterARestart() {
		player.startSynced();
		LevelPlay.openPack(player, 1);
		// Fresh progress: nothing starred, every score 0, levels 9 to 12 locked.
		assertPreviews(0, 0);
		player.tap("LevelSelectMenu_Back");
		player.waitForMenu(PlaySingleMenu.class);
		player.tap("PlaySingleMenu_Pack1");
		player.waitForMenu(LevelSelectMenu.class);
		// Level 9 is still locked, so this tap must leave level select in place, which the check
		// after one second confirms.
		tapLevel9();
		player.host.waitSeconds(1);
		assertTrue(VaxApp.getCurrentMenu() instanceof LevelSelectMenu);

		// One tap starts the chain; each win's Next opens the following level, so the loop expects
		// levels 1, 2, 3, 4 in turn.
		LevelPlay.tapLevel(player, 1);
		for (int levelNr = 1; levelNr <= 4; levelNr++) {
			player.waitForMenu(LevelOverlayMenu.class);
			Level3D level = LevelPlay.inPlay(player);
			assertEquals(levelNr, level.getLevelNumberDescriptor().getLevelNr());
			LevelPlay.shoot(player, level, WINNING_DRAGS[levelNr - 1][0], WINNING_DRAGS[levelNr - 1][1]);
			player.waitForMenu(LevelEndMenu.class);
			// Highest unlocked stays 8 after the first three wins and becomes 12 after the fourth,
			// the same four-star rule assertPreviews checks.
			assertEquals(levelNr < 4 ? 8 : 12, VaxApp.getGameState().calcHighestLevelUnlocked());
			// After level 4 the test goes back with Prev instead of Next, so the level that opens
			// next is 3.
			player.tap(levelNr < 4 ? "LevelEndMenu_Next" : "LevelEndMenu_Prev");
		}
		player.waitForMenu(LevelOverlayMenu.class);
		assertEquals(3, LevelPlay.inPlay(player).getLevelNumberDescriptor().getLevelNr());

		player.finish();
		// A plain start after finish, so stars and scores seen below must have outlasted the
		// restart; each of the four wins is expected to score 200.
		player.start();
		LevelPlay.openPack(player, 1);
		assertPreviews(4, 200);
		tapLevel9();
		player.waitForMenu(LevelOverlayMenu.class);
		assertEquals(9, LevelPlay.inPlay(player).getLevelNumberDescriptor().getLevelNr());
	}

	@Test
	public void previewsInAnEngineLeaveItWhenPurgedAndStartAgain() {
		player.start();
		player.waitUntil("the world loaded", () -> VaxApp.getCurrentWorldDescriptor().isInitialized());
		// A minimal Engine3D: rendering and dispose do nothing, and count exposes how many model
		// instances are registered.
		var engine = new Engine3D() {
			public void renderImpl() {}
			public void dispose() {}
			int count() { return getModelInstanceSet().size(); }
		};
		Model table = VaxApp.getCurrentWorldDescriptor().getModelTableLowpoly();
		List<LevelPreviewModel> level1 = List.of(new LevelPreviewModel(VaxApp.getCurrentWorldDescriptor().getLevel(1), false, true, 0, true));
		SimpleEngine3D simpleEngine3D = VaxApp.getMenuManager().getSimpleEngine3D();
		LevelPreview preview = new LevelPreview(0.1f, 4, 0.2f, -0.3f, 0f, 0f);
		preview.start(level1, table, engine); // level, table and star
		// Three after start, four in preview mode, three again once it is disabled.
		assertEquals(3, engine.count());
		preview.usePreviewMode(simpleEngine3D);
		assertEquals(4, engine.count());
		preview.disablePreviewMode();
		assertEquals(3, engine.count());
		preview.usePreviewMode(simpleEngine3D);
		preview.purge();
		// Purging while preview mode is on empties the engine completely; a fresh start restores
		// the same three.
		assertEquals(0, engine.count());
		preview.start(level1, table, engine);
		assertEquals(3, engine.count());
		preview.purge();
		// With an empty level list there are no rows, so preview mode has nothing to fade in and
		// fadeIn returns null.
		preview.start(Collections.emptyList(), table, engine);
		preview.usePreviewMode(simpleEngine3D); // no rows: nothing to show
		assertNull(preview.fadeIn());
		preview.dispose();
	}

	/**
	 * Levels 1 to starred are starred with the score, the rest unscored; levels past 8 are locked
	 * until 4 are starred.
	 */
	private void assertPreviews(final int starred, final int score) {
		for (int i = 0; i < 12; i++) {
			LevelPreviewModel preview = LevelSelectMenu.getLevelPreviews().get(i);
			// Locked exactly for indexes 8 to 11 while fewer than 4 are starred, e.g. starred 0
			// and i 8 gives locked, starred 4 gives none.
			assertEquals("locked " + (i + 1), i >= 8 && starred < 4, preview.isLocked());
			assertEquals("starred " + (i + 1), i < starred, preview.isStarred());
			assertEquals("score " + (i + 1), i < starred ? score : 0, preview.getScore());
		}
	}

	/**
	 * Scrolls to the end of the list (the finger drags down) and taps the centre of level 9's
	 * preview, which must then show above the bottom bar.
	 */
	private void tapLevel9() {
		// Two drags from y 300 to 1100 in 10 steps each, then 1.5 s for the scroll to settle,
		// because levelPoint reads the menu's current projection.
		player.host.drag(360, 300, 360, 1100, 10);
		player.host.drag(360, 300, 360, 1100, 10);
		player.host.waitSeconds(1.5f);
		Vector2 point = LevelPlay.levelPoint(9, 0);
		// The point must sit above 91% of the screen height, clear of the bottom bar.
		assertTrue("level 9 at " + point, point.y < 0.91f * player.host.getHeight());
		player.host.tap(point.x, point.y);
	}
}
