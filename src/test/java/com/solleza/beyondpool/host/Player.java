package com.solleza.beyondpool.host;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.gui.menu.MainMenu;

import vax.app.VaxApp;
import vax.gui.menu.Menu;
import vax.gui.menu.MenuActor;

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
	 * Draws frames until the condition holds; fails after about 20 seconds.
	 */
	public void waitUntil(final String what, final BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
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
	 * Taps the centre of the current menu's element, projected the way the menu picks.
	 */
	public void tap(final String id) {
		Vector2 screen = toScreen(actor(id).getRectangle());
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
}
