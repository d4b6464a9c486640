/*
 * Settings screen without menu music that goes back to the main menu outside a level and to the
 * pause menu while one is loaded.
 */
package com.solleza.beyondpool.gui.menu;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

public class SettingsMenu extends Menu {

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return VaxApp.getCurrentLevel() == null ? MainMenu.class : PauseMenu.class;
	}

	@Override
	public String getMenuMusicAlias() {
		return null;
	}

}
