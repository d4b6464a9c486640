/*
 * End-of-level screen that plays a rank-specific sound, has no menu music and leads back to level
 * selection.
 */
package com.solleza.beyondpool.gui.menu;

import com.solleza.beyondpool.audio.BpSfx;

import vax.app.VaxApp;
import vax.gui.menu.Menu;

public class LevelEndMenu extends Menu {

    @Override
    public Class<? extends Menu> getPreviousMenu() {
        return LevelSelectMenu.class;
    }

    @Override
    public boolean onActivation() {
        if (VaxApp.getGameState() != null) {
            // The sound alias is the string form of BpSfx.LevelEnd followed by the score rank.
            VaxApp.getSoundManager().getSound("" + BpSfx.LevelEnd + VaxApp.getGameState().getScoreRank()).play();
        }
        return true;
    }

    @Override
    public String getMenuMusicAlias() {
        return null;
    }
}
