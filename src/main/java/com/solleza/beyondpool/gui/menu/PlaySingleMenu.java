/*
 * Single-play screen that navigates back to the play menu.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;

public class PlaySingleMenu extends Menu {

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return PlayMenu.class;
	}

}
