/*
 * Exit screen whose back navigation leads to the main menu.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;

public class ExitMenu extends Menu {

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return MainMenu.class;
	}

}
