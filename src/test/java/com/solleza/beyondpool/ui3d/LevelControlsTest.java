package com.solleza.beyondpool.ui3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.gui.menu.LevelEndMenu;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.PauseMenu;
import com.solleza.beyondpool.gui.menu.RateMenu;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.engine3d.GameLevel;

/**
 * The level's HUD buttons and keys as a player uses them in pack 1: pause, resume, restart, a new
 * ball from the tray, camera cycling, losing, and the rate prompt after collected stars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LevelControlsTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	private static Level3D level() {
		return VaxApp.getGameState().getCurrentLevel();
	}

	private static int stat(final ScoreStats.Key key) {
		return level().getScoreStats().getValue(key);
	}

	/** Waits until a level other than the given one is in play, with the ball at rest. */
	private Level3D waitForNewLevel(final Level3D old) {
		player.waitUntil("level in play", () -> level() != null && level() != old
				&& level().getLevelState() == GameLevel.State.ACTIVE && !level().isCueBallMoving());
		return level();
	}

	/** Distance on the table between the ball and its start, whatever the start height. */
	private static float fromStart(final Level3D level) {
		Vector3 ball = level.cueBall.getPosition();
		return Vector2.dst(ball.x, ball.z, level.startPos.x, level.startPos.z);
	}

	/** Drags from the cue ball to the table point (x, z), the shot going the other way, and waits until the ball rests. */
	private void shoot(final float x, final float z) {
		final Level3D level = level();
		player.waitUntil("ball at rest", () -> !level.isCueBallMoving());
		Vector3 ball = level.cueBall.getPosition();
		Vector2 from = player.worldToScreen(ball);
		Vector2 to = player.worldToScreen(new Vector3(x, ball.y, z));
		player.host.drag(from.x, from.y, to.x, to.y, 10);
		player.host.frames(5);
		player.waitUntil("ball at rest again", () -> !level.isCueBallMoving());
	}

	@Test
	public void pauseStopsPhysicsAndResumeGoesOn() {
		Level3D level = player.startLevel1();
		player.tap("LevelOverlayMenu_Pause");
		player.waitForMenu(PauseMenu.class);
		assertTrue(level.isPaused());
		assertFalse(VaxApp.getPhysicsHandler().isEnabled());
		player.tap("PauseMenu_Resume");
		player.waitForMenu(LevelOverlayMenu.class);
		assertEquals(GameLevel.State.ACTIVE, level.getLevelState());
		assertTrue(VaxApp.getPhysicsHandler().isEnabled());
		player.host.key("P");
		player.waitForMenu(PauseMenu.class);
		assertTrue(level.isPaused());
	}

	@Test
	public void restartByKeyOrButtonReloadsTheLevelWithFreshStats() {
		Level3D level = player.startLevel1();
		shoot(8, 50);
		assertEquals(1, stat(ScoreStats.Key.SHOTS));
		player.host.key("R");
		level = waitForNewLevel(level);
		assertEquals(0, stat(ScoreStats.Key.SHOTS));
		shoot(8, 50);
		player.tap("LevelOverlayMenu_Restart");
		Level3D reloaded = waitForNewLevel(level);
		assertEquals(level.getLevelNumberDescriptor().toString(), reloaded.getLevelNumberDescriptor().toString());
		assertEquals(0, stat(ScoreStats.Key.SHOTS));
		assertEquals(2, stat(ScoreStats.Key.BALLS_LEFT));
		assertEquals(0, fromStart(reloaded), 0.1f);
	}

	@Test
	public void newBallComesOnlyAfterAShotAndReturnsToTheStart() {
		Level3D level = player.startLevel1();
		player.tap("LevelOverlayMenu_NewBall");
		assertEquals(2, stat(ScoreStats.Key.BALLS_LEFT));
		shoot(8, 50);
		assertTrue(fromStart(level) > 10);
		assertEquals(GameLevel.State.ACTIVE, level.getLevelState());
		player.tap("LevelOverlayMenu_NewBall");
		assertEquals(0, fromStart(level), 0.1f);
		assertEquals(1, stat(ScoreStats.Key.BALLS_LEFT));
		assertEquals(1, stat(ScoreStats.Key.SHOTS));
		shoot(8, 50);
		assertEquals(2, stat(ScoreStats.Key.SHOTS));
	}

	@Test
	public void cameraButtonCyclesTheCameras() {
		player.startLevel1();
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++) {
			if (i > 0) player.tap("LevelOverlayMenu_Camera");
			shown[i] = VaxApp.getGameState().currentCameraNumberString.get();
			if (i == 1) {
				player.host.waitSeconds(1.5f);
				assertEquals(0, VaxApp.getWorldEngine3D().getCamera().position.dst(0, 85, 85), 0.5f);
			}
		}
		assertEquals("1 2 3 1", String.join(" ", shown));
	}

	@Test
	public void lastBallRestingWithoutAWinLosesTheLevel() {
		Level3D level = player.startLevel1();
		for (int i = 0; i < 3; i++) {
			if (i > 0) player.tap("LevelOverlayMenu_NewBall");
			assertEquals(GameLevel.State.ACTIVE, level.getLevelState());
			shoot(8, 50);
		}
		assertEquals(0, stat(ScoreStats.Key.BALLS_LEFT));
		player.waitForMenu(LevelEndMenu.class);
		assertEquals(GameLevel.State.LOST, level.getLevelState());
	}

	/**
	 * A straight pull of 7 sends the ball of level 1 through its star (0,-10) to a stop short of
	 * the hole; a new ball or a restart brings the star back. The counter is static and not
	 * saved, so earlier tests in this JVM may have moved it: it starts from 0 as after a fresh
	 * process start.
	 */
	@Test
	public void fifteenStarsBringTheRateMenuOnTheNextPause() throws Exception {
		Field counter = RateMenuManager.class.getDeclaredField("counter");
		counter.setAccessible(true);
		((StarCounter) counter.get(null)).setNumberOfStars(0);
		Level3D level = player.startLevel1();
		for (int star = 1; star <= 15; star++) {
			assertFalse(VaxApp.getUserSettings().showRateMenuOnActivation.get());
			if (star % 2 == 0) player.tap("LevelOverlayMenu_NewBall");
			else if (star > 1) {
				player.host.key("R");
				level = waitForNewLevel(level);
			}
			shoot(0, 57);
			assertEquals(1, stat(ScoreStats.Key.STARS));
			assertEquals(GameLevel.State.ACTIVE, level.getLevelState());
		}
		assertTrue(VaxApp.getUserSettings().showRateMenuOnActivation.get());
		player.tap("LevelOverlayMenu_Pause");
		player.waitForMenu(RateMenu.class);
		assertFalse(VaxApp.getUserSettings().showRateMenuOnActivation.get());
	}
}
