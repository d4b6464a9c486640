/*
 * Blank menu with no previous menu that lets input reach the world.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;

public class EmptyMenu extends Menu {

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return null;
	}

	@Override
	public boolean isBlockingWorldInputEvents() {
		return false;
	}


}
