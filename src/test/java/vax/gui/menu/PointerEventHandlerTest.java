/*
 * Checks, under Robolectric on a portrait 360 by 640 dp xhdpi screen, that tapping the play menu's
 * profile button while signed in starts the achievements screen for a result under the launcher's
 * RC_LOGOUT request code. Each test gets a fresh Player, and finish runs after each test.
 */
package vax.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.solleza.beyondpool.android.AndroidLauncher;
import com.solleza.beyondpool.gui.menu.PlayMenu;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PointerEventHandlerTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	@Test
	public void profileButtonWhenSignedInOpensTheAchievements() {
		player.startSynced();
		player.tap("MainMenu_Play");
		player.waitForMenu(PlayMenu.class);
		// This guards the precondition, because the test only covers the signed-in path if
		// startSynced left the platform layer signed in.
		assertTrue(VaxApp.getPlatformAbstractionLayer().isSigned());
		player.tap("PlayMenu_Profile");
		// Drawing two more frames runs the main looper and the game's draw, so work posted by the
		// tap has run before the started activity is read.
		player.host.frames(2);
		// This takes the next activity the launcher started with startActivityForResult, as
		// recorded by the activity's Robolectric shadow.
		IntentForResult newest = shadowOf(player.host.getActivity()).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", newest.intent.getAction());
		assertEquals(AndroidLauncher.RC_LOGOUT, newest.requestCode);
	}
}
