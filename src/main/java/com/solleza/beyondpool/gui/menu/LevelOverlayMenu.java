/*
 * In-level overlay that unpauses the game once its fade-in finishes, plays no menu music, passes
 * input to the world and backs out to the pause menu.
 */
package com.solleza.beyondpool.gui.menu;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

public class LevelOverlayMenu extends Menu {

	@Override
	public void onFadeInCompleted() {
		VaxApp.getGameState().setPause(false);
	}

	@Override
	public String getMenuMusicAlias() {
		return null;
	}

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return PauseMenu.class;
	}

	@Override
	public boolean isBlockingWorldInputEvents() {
		return false;
	}

}
