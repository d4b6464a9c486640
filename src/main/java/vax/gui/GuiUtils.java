/*
 * Holds static GUI helpers; the click sound is fetched from the app's sound manager on each call.
 */
package vax.gui;

import com.solleza.beyondpool.audio.BpSfx;

import vax.app.VaxApp;
import vax.audio.GameSound;

public class GuiUtils {

    public static GameSound getClickSound() {
	return BpSfx.MenuClick.getSound(VaxApp.getSoundManager());
    }

    private GuiUtils() {
	throw new UnsupportedOperationException();
    }
}
