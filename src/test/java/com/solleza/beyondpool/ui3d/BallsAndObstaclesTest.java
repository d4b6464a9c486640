package com.solleza.beyondpool.ui3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.gui.menu.LevelEndMenu;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.TutorialMenu03;
import com.solleza.beyondpool.host.Player;

import vax.engine3d.GameLevel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class BallsAndObstaclesTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * Level 3 of pack 0: a straight shot from (0,45) sends the object ball (0,-20) head-on into the
	 * hole (0,-45), the cue ball stopping short (as for drags of 10 to 12); a new ball then wins.
	 */
	@Test
	public void anObjectBallHitIntoTheHoleScoresAndANewBallWins() {
		player.startSynced();
		LevelPlay.openPack(player, 0);
		LevelPlay.tapLevel(player, 3);
		player.waitForMenu(TutorialMenu03.class);
		Level3D level = LevelPlay.inPlay(player);
		player.host.tap(360, 400);
		player.host.waitSeconds(0.5f);
		player.host.tap(360, 400);
		player.waitForMenu(LevelOverlayMenu.class);
		LevelPlay.shoot(player, level, 0, 56);
		int[] before = { 0 };
		player.waitUntil("object ball in hole", () -> {
			if (stat(level, ScoreStats.Key.OBJECT_BALLS) == 1) return true;
			before[0] = stat(level, ScoreStats.Key.SCORE);
			return false;
		});
		// World.json's ObjectBallInHole 50, halved in easy mode
		assertEquals(25, stat(level, ScoreStats.Key.SCORE) - before[0]);

		player.waitUntil("ball at rest", () -> !level.isCueBallMoving());
		player.tap("LevelOverlayMenu_NewBall");
		player.waitUntil("new ball at rest", () -> !level.isCueBallMoving());
		LevelPlay.shoot(player, level, 0, 57);
		player.waitForMenu(LevelEndMenu.class);
		assertEquals(GameLevel.State.WON, level.getLevelState());
	}

	/** Level 8 of pack 1: a shot from (0,40) runs into the obstacle x 11..19, z -40..-30 and back. */
	@Test
	public void anObstacleBouncesTheBallBack() {
		player.startSynced();
		LevelPlay.openPack(player, 1);
		// level 8's preview is under the bottom bar: scroll up first
		player.host.drag(360, 300, 360, 1100, 10);
		player.host.waitSeconds(1.5f);
		LevelPlay.tapLevel(player, 8);
		player.waitForMenu(LevelOverlayMenu.class);
		Level3D level = LevelPlay.inPlay(player);
		// dragged 12 back from (18,-27)
		LevelPlay.shoot(player, level, -3.1f, 51.6f);
		float[] minVz = { 0 };
		player.waitUntil("bounce", () -> {
			minVz[0] = Math.min(minVz[0], level.cueBall.getLinearVelocity().z);
			return level.cueBall.getLinearVelocity().z > 5;
		});
		// turned at the obstacle's face z -30, not at the band z -66
		assertTrue(minVz[0] < -10 && level.cueBall.getPosition().z > -40);
		assertEquals(1, stat(level, ScoreStats.Key.COLLISIONS));
	}

	private static int stat(final Level3D level, final ScoreStats.Key key) {
		return level.getScoreStats().getValue(key);
	}
}
