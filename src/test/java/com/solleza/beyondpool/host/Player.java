package com.solleza.beyondpool.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.LevelSelectMenu;
import com.solleza.beyondpool.gui.menu.MainMenu;
import com.solleza.beyondpool.gui.menu.PlayMenu;
import com.solleza.beyondpool.gui.menu.PlaySingleMenu;
import com.solleza.beyondpool.ui3d.Level3D;

import vax.app.VaxApp;
import vax.engine3d.GameLevel;
import vax.gui.menu.Menu;
import vax.gui.menu.MenuActor;
import vax.math.RangedValue;

/**
 * Plays the started app as a person would: waits for menus and taps their elements at the screen
 * point where they are drawn. Tests start and finish the app through it.
 */
public class Player {
	public final AndroidHost host = new AndroidHost();

	/**
	 * Starts the app and waits, through the first sign-in's restart, until the main menu shows.
	 */
	public Player start() {
		host.start();
		waitForMenu(MainMenu.class);
		return this;
	}

	public void finish() {
		host.finish();
	}

	/**
	 * Draws frames until the condition holds; fails after about a minute.
	 */
	public void waitUntil(final String what, final BooleanSupplier condition) {
		long end = System.nanoTime() + 60_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
			host.frame();
		}
	}

	/**
	 * Waits until the given menu is the current one and has faded in.
	 */
	public void waitForMenu(final Class<? extends Menu> menuClass) {
		waitUntil(menuClass.getSimpleName(), () -> VaxApp.getInstance() != null && VaxApp.getMenuManager() != null
				&& !VaxApp.isUpdateAssets() && menuClass.isInstance(VaxApp.getCurrentMenu()));
		host.waitSeconds(VaxApp.getEngineSettings().getFadeTime() * 2 + 0.2f);
	}

	public MenuActor actor(final String id) {
		Menu menu = VaxApp.getCurrentMenu();
		for (MenuActor actor : menu.getMenuActors()) {
			if (actor.getId().equals(id)) return actor;
		}
		throw new AssertionError("no element " + id + " in " + menu);
	}

	/**
	 * Taps the centre of the current menu's element where it is drawn. The menu's saved matrix
	 * (see toScreen) sees the scrolled page, where fixed and overlay elements are not.
	 */
	public void tap(final String id) {
		Rectangle rectangle = new Rectangle(actor(id).getRectangle());
		try {
			Field scrolling = Menu.class.getDeclaredField("menuActorsScrolling");
			Method getScroller = Menu.class.getDeclaredMethod("getScroller");
			scrolling.setAccessible(true);
			getScroller.setAccessible(true);
			if (!((List<?>) scrolling.get(VaxApp.getCurrentMenu())).contains(actor(id))) {
				rectangle.y += ((RangedValue) getScroller.invoke(VaxApp.getCurrentMenu())).getValue();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Vector2 screen = toScreen(rectangle);
		host.tap(screen.x, screen.y);
	}

	/**
	 * The screen point (pixels from the top left) where a point of the current menu's plane is drawn.
	 */
	public Vector2 toScreen(final Rectangle rectangle) {
		Matrix4 projectionView;
		try {
			Field field = Menu.class.getDeclaredField("lastInvProjectionView");
			field.setAccessible(true);
			projectionView = new Matrix4((Matrix4) field.get(VaxApp.getCurrentMenu())).inv();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Vector3 v = new Vector3(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2, 0).prj(projectionView);
		return new Vector2((v.x + 1) / 2 * Gdx.graphics.getWidth(), (1 - v.y) / 2 * Gdx.graphics.getHeight());
	}

	/**
	 * The screen point where a world point of the level is drawn.
	 */
	public Vector2 worldToScreen(final Vector3 world) {
		Vector3 v = VaxApp.getWorldEngine3D().getCamera().project(world.cpy());
		return new Vector2(v.x, Gdx.graphics.getHeight() - v.y);
	}

	/**
	 * Same as tap, which taps scrolling elements where they are drawn now.
	 */
	public void tapScrolled(final String id) {
		tap(id);
	}

	/**
	 * Taps through the menus to level 1 of pack 1 (cue ball at (0,50), hole at (0,-50)) and waits
	 * until it is in play with the ball at rest.
	 */
	public Level3D startLevel1() {
		startSynced();
		tap("MainMenu_Play");
		waitForMenu(PlayMenu.class);
		tap("PlayMenu_Single");
		waitForMenu(PlaySingleMenu.class);
		tap("PlaySingleMenu_Pack1");
		waitForMenu(LevelSelectMenu.class);
		try {
			Field field = LevelSelectMenu.class.getDeclaredField("lastInvProjectionView");
			field.setAccessible(true);
			Vector3 v = new Vector3(-0.3f, -0.3f, 0).prj(new Matrix4((Matrix4) field.get(VaxApp.getCurrentMenu())).inv());
			host.tap((v.x + 1) / 2 * Gdx.graphics.getWidth(), (1 - v.y) / 2 * Gdx.graphics.getHeight());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		waitForMenu(LevelOverlayMenu.class);
		final Level3D level = VaxApp.getGameState().getCurrentLevel();
		waitUntil("level in play", () -> level.getLevelState() == GameLevel.State.ACTIVE && !level.isCueBallMoving());
		return level;
	}

	/**
	 * Starts the app and waits for the main menu after the restart that follows the first cloud
	 * sync; start() can return before it, as that restart waits a second on its own thread.
	 */
	public Player startSynced() {
		start();
		waitUntil("restart after the first sync", () -> host.getLaunchCount() > 1);
		waitForMenu(MainMenu.class);
		return this;
	}
}
