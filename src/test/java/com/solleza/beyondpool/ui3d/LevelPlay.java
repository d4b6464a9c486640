package com.solleza.beyondpool.ui3d;

import java.lang.reflect.Field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.gui.menu.LevelSelectMenu;
import com.solleza.beyondpool.gui.menu.PlayMenu;
import com.solleza.beyondpool.gui.menu.PlaySingleMenu;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.engine3d.GameLevel;

/**
 * Plays levels as a person would: opens a level pack from the main menu, taps a level's preview
 * where level select draws it, and shoots the cue ball by a drag.
 */
final class LevelPlay {
	private LevelPlay() {
		throw new UnsupportedOperationException();
	}

	static void openPack(final Player player, final int pack) {
		player.tap("MainMenu_Play");
		player.waitForMenu(PlayMenu.class);
		player.tap("PlayMenu_Single");
		player.waitForMenu(PlaySingleMenu.class);
		player.tap("PlaySingleMenu_Pack" + pack);
		player.waitForMenu(LevelSelectMenu.class);
	}

	/**
	 * The screen point of a level's preview, raised by up (at most 0.15, the preview's top edge):
	 * 4 a row, 0.2 apart, rows 0.3 apart, below y = 0 of the plane level select picks on.
	 */
	static Vector2 levelPoint(final int levelNr, final float up) {
		try {
			Field field = LevelSelectMenu.class.getDeclaredField("lastInvProjectionView");
			field.setAccessible(true);
			Matrix4 projectionView = new Matrix4((Matrix4) field.get(VaxApp.getCurrentMenu())).inv();
			Vector3 v = new Vector3(-0.3f + 0.2f * ((levelNr - 1) % 4), -0.3f * ((levelNr - 1) / 4 + 1) + up, 0).prj(projectionView);
			return new Vector2((v.x + 1) / 2 * Gdx.graphics.getWidth(), (1 - v.y) / 2 * Gdx.graphics.getHeight());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void tapLevel(final Player player, final int levelNr) {
		Vector2 point = levelPoint(levelNr, 0);
		player.host.tap(point.x, point.y);
	}

	/**
	 * Waits until the current level is in play with the cue ball at rest.
	 */
	static Level3D inPlay(final Player player) {
		player.waitUntil("level in play", () -> {
			Level3D level = VaxApp.getGameState().getCurrentLevel();
			return level != null && level.getLevelState() == GameLevel.State.ACTIVE && !level.isCueBallMoving();
		});
		return VaxApp.getGameState().getCurrentLevel();
	}

	/**
	 * Touches the cue ball where it is drawn and drags to where the table point (x, z) is drawn.
	 */
	static void shoot(final Player player, final Level3D level, final float x, final float z) {
		Vector3 ball = level.cueBall.getPosition();
		Vector2 from = player.worldToScreen(new Vector3(ball.x, 0, ball.z));
		Vector2 to = player.worldToScreen(new Vector3(x, 0, z));
		player.host.drag(from.x, from.y, to.x, to.y, 8);
	}
}
