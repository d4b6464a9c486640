package vax.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Input;
import com.solleza.beyondpool.gui.menu.MainMenu;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuManagerTest {
	/**
	 * A menu that refuses every activation.
	 */
	public static class RefusingMenu extends Menu {
		public RefusingMenu() {
			super(VaxApp.getPathProvider().getMenuPath() + "EmptyMenu.json", VaxApp.getPathProvider().getMenuPath() + "EmptyMenu.obj");
		}
		@Override
		public boolean onActivation() {
			return false;
		}
		@Override
		public Class<? extends Menu> getPreviousMenu() {
			return null;
		}
	}

	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * With no menu after a tab switch, a key passes by without an exception; a menu refusing
	 * activation from a clear screen ends its change, and the next change brings the main menu back.
	 */
	@Test
	public void noMenuTakesNoKeyAndARefusedMenuEndsItsChange() throws Exception {
		player.startSynced();
		MenuManager manager = VaxApp.getMenuManager();
		Field caught = VaxApp.Instance.class.getDeclaredField("exceptionsCaughtCount");
		caught.setAccessible(true);
		int exceptions = caught.getInt(VaxApp.getInstance());
		assertTrue(manager.changeCurrentMenuTab(null));
		player.host.key(Input.Keys.BACK);
		assertNull(VaxApp.getCurrentMenu());
		assertEquals(exceptions, caught.getInt(VaxApp.getInstance()));
		assertTrue(manager.changeCurrentMenu(RefusingMenu.class));
		player.host.frames(2);
		assertTrue(manager.changeCurrentMenu(MainMenu.class));
		player.waitForMenu(MainMenu.class);
	}
}
