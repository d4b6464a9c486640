/*
 * Taps the settings checkbox for the FPS limit twice and checks that the user setting and the
 * app's private FpsLimiter, read by reflection, change together.
 */
package vax.app;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solleza.beyondpool.gui.menu.SettingsMenu;
import com.solleza.beyondpool.host.Player;

import vax.util.FpsLimiter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FpsLimitSettingTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/** The frame limiter render() sleeps with limits exactly while the settings checkbox is on. */
	@Test
	public void limiterFollowsTheSettingsCheckbox() throws ReflectiveOperationException {
		player.startSynced();
		// The limiter is read once, so the checks hold only if the setting changes this same
		// object in place.
		Field field = VaxApp.Instance.class.getDeclaredField("fpsLimiter");
		field.setAccessible(true);
		FpsLimiter limiter = (FpsLimiter) field.get(VaxApp.getInstance());
		player.tap("MainMenu_Settings");
		player.waitForMenu(SettingsMenu.class);
		// Expected states after the first and second tap are off then on, so the checkbox is
		// assumed to start on.
		for (boolean on : new boolean[] { false, true }) {
			player.tap("SettingsMenu_fpsLimitEnabled");
			assertEquals(on, VaxApp.getUserSettings().fpsLimitEnabled.get());
			assertEquals(on, limiter.isEnabled());
		}
	}
}
