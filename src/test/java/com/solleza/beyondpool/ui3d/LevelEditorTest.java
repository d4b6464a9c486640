package com.solleza.beyondpool.ui3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.host.Player;
import com.solleza.beyondpool.state.EngineSettings;

import vax.app.VaxApp;
import vax.engine3d.GameLevel;

/**
 * The level editor as VaxApp opens it, in test mode or on test.obj, and its keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LevelEditorTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	private static Level3D level() {
		return VaxApp.getGameState().getCurrentLevel();
	}

	private LevelEditor waitForEditor(final Level3D old) {
		player.waitUntil("editor level in play", () -> level() instanceof LevelEditor && level() != old
				&& level().getLevelState() == GameLevel.State.ACTIVE && !level().isCueBallMoving());
		return (LevelEditor) level();
	}

	/**
	 * Starts the app, runs the given setup on each new VaxApp instance right after the host created
	 * its surface, before load phase 1 completes, and waits through the restart after the first
	 * cloud sync until the editor is in play.
	 */
	private LevelEditor startEditor(final Runnable setup) {
		player.host.start();
		Object[] set = { null };
		player.waitUntil("editor after the restart", () -> {
			if (VaxApp.getInstance() != set[0]) {
				assertTrue(VaxApp.getMenuManager() == null);
				setup.run();
				set[0] = VaxApp.getInstance();
			}
			return player.host.getLaunchCount() >= 2 && level() instanceof LevelEditor;
		});
		player.waitForMenu(LevelOverlayMenu.class);
		return waitForEditor(null);
	}

	/**
	 * Test mode: EngineSettings.testMode set on each new instance (EngineSettings.json is absent, so
	 * it reads false).
	 */
	private LevelEditor startInTestMode() throws ReflectiveOperationException {
		Field testMode = EngineSettings.class.getDeclaredField("testMode");
		testMode.setAccessible(true);
		return startEditor(() -> {
			try {
				testMode.setBoolean(VaxApp.getEngineSettings(), true);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * A build with test.obj among its internal files (a copy of level 1 of S01 pack 0). The file
	 * comes in libGDX's APK expansion (main.1.PACKAGE.obb), the other source of internal files,
	 * set on each new instance's Files. VaxApp opens the editor on it in world 0; T loads it again.
	 */
	@Test
	public void testObjOpensTheEditorInWorld0() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		obb.getParentFile().mkdirs();
		byte[] level = Files.readAllBytes(Paths.get("src/main/assets/data/worlds/S01/00/L001.obj"));
		ZipEntry entry = new ZipEntry("test.obj");
		CRC32 crc = new CRC32();
		crc.update(level);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(level.length);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(entry);
			zip.write(level);
		}
		LevelEditor editor = startEditor(() -> assertTrue(((AndroidFiles) Gdx.files).setAPKExpansion(1, 0)));
		assertTrue(LevelEditor.getTestObjFileHandle().exists());
		assertEquals(0, VaxApp.getCurrentWorldDescriptor().getWorldNr());
		assertEquals(0, editor.startPos.x, 0.01f);
		assertEquals(40, editor.startPos.z, 0.01f);
		player.host.key("T");
		LevelEditor reloaded = waitForEditor(editor);
		assertEquals(0, VaxApp.getCurrentWorldDescriptor().getWorldNr());
		assertEquals(40, reloaded.startPos.z, 0.01f);
	}

	@Test
	public void testModeOpensTheEditorAndItsKeysAct() throws Exception {
		LevelEditor editor = startInTestMode();
		assertEquals(1, editor.getLevelNumberDescriptor().getLevelNr());
		assertTrue(editor.infoText.getText().toString().startsWith("WSL: 1^0^1"));
		player.host.key("I");
		player.host.frame();
		assertEquals(0, editor.infoText.getText().length());
		assertFalse(editor.isPlayerActionHinted());
		player.host.key("H");
		assertTrue(editor.isPlayerActionHinted());
		player.host.key("Numpad 3");
		assertEquals(Color.RED, editor.activeColor);
		player.host.key("9");
		assertEquals(9, VaxApp.getPhysicsHandler().getSpeedFactor(), 0.01f);
		player.host.key("5");
		assertEquals(1, VaxApp.getPhysicsHandler().getSpeedFactor(), 0.01f);

		// level 1 of pack 0: cue ball (0,40), hole (0,-40); a win puts the ball back at the start
		Vector3 ball = editor.cueBall.getPosition();
		Vector2 from = player.worldToScreen(ball);
		Vector2 to = player.worldToScreen(new Vector3(0, ball.y, 52));
		player.host.drag(from.x, from.y, to.x, to.y, 10);
		player.waitUntil("ball shot", () -> Math.abs(editor.cueBall.getPosition().z - editor.startPos.z) > 10);
		player.waitUntil("ball back at the start", () -> Math.abs(editor.cueBall.getPosition().z - editor.startPos.z) < 0.1f);
		assertEquals(1, (int) editor.getScoreStats().getValue(ScoreStats.Key.SHOTS));
		assertEquals(GameLevel.State.ACTIVE, editor.getLevelState());

		player.host.key("[");
		LevelEditor next = waitForEditor(editor);
		assertEquals(2, next.getLevelNumberDescriptor().getLevelNr());
		player.host.key("]");
		LevelEditor back = waitForEditor(next);
		assertEquals(1, back.getLevelNumberDescriptor().getLevelNr());
		player.host.key("T");
		LevelEditor reloaded = waitForEditor(back);
		assertNotSame(back, reloaded);
		assertEquals(1, reloaded.getLevelNumberDescriptor().getLevelNr());
	}
}
