package vax.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.solleza.beyondpool.gui.menu.SettingsMenu;
import com.solleza.beyondpool.host.ObjGroups;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.math.RangedValue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * Elements are the OBJ's "_" groups where the file puts them; the page scrolls over them, and
	 * pulled past either end it springs back exactly onto that end.
	 */
	@Test
	public void settingsElementsComeFromTheirGroupsAndOverscrollSpringsBack() {
		player.startSynced();
		player.tap("MainMenu_Settings");
		player.waitForMenu(SettingsMenu.class);
		Menu menu = VaxApp.getCurrentMenu();
		Map<String, BoundingBox> groups = ObjGroups.read(VaxApp.getPathProvider().getMenuPath() + "SettingsMenu.obj");
		int found = 0;
		for (MenuActor actor : menu.getMenuActors()) {
			BoundingBox group = groups.get("_" + actor.getId());
			if (group == null) continue;
			found++;
			Rectangle r = actor.getRectangle();
			assertTrue(actor.getId(), ObjGroups.same(group, new BoundingBox(new Vector3(r.x, r.y, group.min.z),
					new Vector3(r.x + r.width, r.y + r.height, group.max.z))));
		}
		assertEquals(groups.keySet().stream().filter(id -> id.startsWith("_")).count(), found);

		RangedValue scroller = menu.getScroller();
		assertTrue(scroller.getMin() < -1 && scroller.getValue() == 0);
		// drags at the left edge, where no element is, so releasing presses nothing
		float x = 20, h = player.host.getHeight();
		float[] ends = new float[2];
		for (int pull = 0; pull < 2; pull++) {
			for (int i = 0; i < 5 && scroller.isInRange(); i++) {
				player.host.drag(x, h * (pull == 0 ? 0.1f : 0.9f), x, h * (pull == 0 ? 0.9f : 0.1f), 10);
			}
			assertFalse(scroller.isInRange());
			player.host.waitSeconds(4);
			ends[pull] = scroller.getValue();
			assertTrue(ends[pull] == scroller.getMin() || ends[pull] == scroller.getMax());
		}
		assertTrue(ends[0] != ends[1]);
		assertTrue(menu == VaxApp.getCurrentMenu());
	}
}
