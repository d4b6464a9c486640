/*
 * Menu that declares no previous menu, returning null as EmptyMenu does.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;

public class RateMenu extends Menu {

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return null;
	}
	
}
