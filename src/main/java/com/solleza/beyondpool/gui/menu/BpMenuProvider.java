/*
 * Registers the game's menus with the menu framework by supplying a fixed array of menu classes
 * and the package name they are looked up in.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;
import vax.gui.menu.MenuProvider;

public class BpMenuProvider extends MenuProvider {

	@SuppressWarnings("unchecked")
	private static final Class<? extends Menu>[] ALL_MENUS = new Class[]{
		EmptyMenu.class,
		MainMenu.class,
		NewsMenu.class,
		IdeaMenu.class,
		CreditsMenu.class,
		PlayMenu.class,
		PlaySingleMenu.class,
		LevelSelectMenu.class,
		SettingsMenu.class,
		ExitMenu.class,
		RateMenu.class,
		PauseMenu.class,
		LevelOverlayMenu.class,
		LevelEndMenu.class,
		TutorialMenu01.class,
		TutorialMenu02.class,
		TutorialMenu03.class,
		TutorialMenu04.class,
	};

	@Override
	public String getMenuPackageName() {
		// assume that MenuProvider is in the same package as all Menus
		return this.getClass().getPackage().getName();
	}

	@Override
	public Class<? extends Menu>[] getAllMenus() {
		// Returns the shared static array itself, so writing into the result changes the list for
		// every caller.
		return ALL_MENUS;
	}

}
