package vax.gui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Align;
import com.solleza.beyondpool.gui.menu.SettingsMenu;
import com.solleza.beyondpool.host.ObjGroups;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.gui.TextFieldEx;
import vax.math.RangedValue;
import vax.state.Property;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * Elements are the OBJ's "_" groups where the file puts them, the player name in its
	 * material's colour; the page scrolls over them by the wheel, by one fling step a frame, and
	 * pulled past either end it springs back exactly onto that end.
	 */
	@Test
	public void settingsElementsComeFromTheirGroupsAndThePageScrolls() throws Exception {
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
		Field textField = MenuTextField.class.getDeclaredField("textField");
		textField.setAccessible(true);
		assertEquals(new Color(1, 1, 0.8f, 1), ((TextFieldEx) textField.get(player.actor("SettingsMenu_playerName"))).getStyle().fontColor);

		RangedValue scroller = menu.getScroller();
		assertTrue(scroller.getMin() < -1 && scroller.getValue() == 0);
		// a wheel notch down, then a fling down for one frame
		Gdx.input.getInputProcessor().scrolled(0, 1);
		float wheeled = scroller.getValue();
		assertTrue(wheeled < 0);
		menu.getMenuGestureListener().fling(0, 1000, 0);
		player.host.frame();
		ScrollSettings settings = VaxApp.getEngineSettings().getScrollSettings();
		assertEquals(settings.getFlingScrollSpeed() * 1000 / VaxApp.getDisplayHeight() * 2 * settings.getScrollFactor(), scroller.getValue() - wheeled, 1e-5f);
		menu.getMenuGestureListener().stopScroll();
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

	/**
	 * A checkbox whose property has no value yet is unchecked and a click checks it; a dynamic text
	 * emptied and refilled before its fade-out ends shows at full alpha.
	 */
	@Test
	public void unsetCheckboxChecksAndRefilledTextShowsFully() {
		player.start();
		Property<Boolean> checked = new Property<Boolean>();
		Node node = new Node();
		node.parts.add(new NodePart());
		new MenuCheckbox("check", new Rectangle(), node, null, checked).onPointerEvent();
		assertEquals(Boolean.TRUE, checked.get());

		Property<String> text = new Property<String>("a");
		MenuText.Dynamic dynamic = new MenuText.Dynamic("text", new Rectangle(0, 0, 1, 0.1f), text, MenuManager.getDefaultMenuBitmapFont(), new Color(Color.WHITE), -1, Align.left, false);
		text.set("");
		dynamic.getText();
		text.set("b");
		assertEquals("b", dynamic.getText());
		assertEquals(1, dynamic.getFadeColor().a, 0);
	}
}
