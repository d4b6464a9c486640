/*
 * This class plays level 1 through Player, pressing on the cue ball and moving the touch in twenty
 * framed steps. It then checks that releasing near the ball fires no shot. Screen points come from
 * projecting table points through the level camera.
 */
package com.solleza.beyondpool.ui3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.host.Player;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AimCancelTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/** Aims, then pulls back to 2.5 from the ball: inside minDistance 3, beyond its square root. */
	@Test
	public void pullingBackNearTheBallCancelsTheShot() {
		Level3D level = player.startLevel1();
		Vector3 ball = level.cueBall.getPosition().cpy();
		// All three points lie on the table plane y 0, along +z from the ball: the press point, 12
		// out for the aim, and 2.5 out for the release.
		Vector2 from = player.worldToScreen(new Vector3(ball.x, 0, ball.z));
		Vector2 aim = player.worldToScreen(new Vector3(ball.x, 0, ball.z + 12));
		Vector2 back = player.worldToScreen(new Vector3(ball.x, 0, ball.z + 2.5f));
		player.host.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
		player.host.frame();
		for (int i = 1; i <= 20; i++) {
			// Moves 1 to 10 go from the ball to the aim point and moves 11 to 20 come back, each
			// followed by a frame so the game sees every step.
			Vector2 p = i <= 10 ? from.cpy().lerp(aim, i / 10f) : aim.cpy().lerp(back, (i - 10) / 10f);
			player.host.touch(MotionEvent.ACTION_MOVE, p.x, p.y);
			player.host.frame();
		}
		player.host.touch(MotionEvent.ACTION_UP, back.x, back.y);
		player.host.frames(10);
		assertEquals(0, (int) level.getScoreStats().getValue(ScoreStats.Key.SHOTS));
		assertFalse(level.isCueBallMoving());
		// The ball has not moved by more than 0.1 and no shot was counted.
		assertEquals(0, ball.dst(level.cueBall.getPosition()), 0.1f);
	}
}
