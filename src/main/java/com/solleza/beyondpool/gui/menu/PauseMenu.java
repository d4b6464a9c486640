/*
 * Pauses the game state on activation, plays no menu music and backs out to the level overlay,
 * which unpauses.
 */
package com.solleza.beyondpool.gui.menu;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

public class PauseMenu extends Menu {
	
	@Override
	public boolean onActivation() {
		VaxApp.getGameState().setPause(true);
		return true;
	}

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return LevelOverlayMenu.class;
	}

	@Override
	public String getMenuMusicAlias() {
		return null;
	}

}
