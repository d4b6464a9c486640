/*
 * Menu whose back target is the rate menu while the user setting asks for it, clearing that
 * setting as it answers, and the exit menu otherwise.
 */
package com.solleza.beyondpool.gui.menu;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

public class MainMenu extends Menu {

    @Override
    public Class<? extends Menu> getPreviousMenu() {
        Class<? extends Menu> ret;
        if (VaxApp.getUserSettings().showRateMenuOnActivation.get().booleanValue()) {
            VaxApp.getUserSettings().showRateMenuOnActivation.set(false);
            ret = RateMenu.class;
        } else {
            ret = ExitMenu.class;
        }
        return ret;
    }
}
