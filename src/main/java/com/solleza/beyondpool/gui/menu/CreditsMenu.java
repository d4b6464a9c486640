/*
 * Credits screen that always activates and leads back to the main menu.
 */
package com.solleza.beyondpool.gui.menu;

import vax.gui.menu.Menu;

public class CreditsMenu extends Menu {

    @Override
    public boolean onActivation() {
        return true;
    }

    @Override
    public Class<? extends Menu> getPreviousMenu() {
        return MainMenu.class;
    }

}
