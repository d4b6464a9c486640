/*
 * Play screen whose back navigation returns to the main menu.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;

public class PlayMenu extends Menu {

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return MainMenu.class;
	}

}
