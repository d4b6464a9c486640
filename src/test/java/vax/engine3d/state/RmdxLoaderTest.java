package vax.engine3d.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class RmdxLoaderTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/**
	 * A menu model's data (normals, UVs, textured materials) read back from its RMDX copy, written
	 * with the app's Kryo, is the data the OBJ gave, so either file builds the same model.
	 */
	@Test
	public void objModelDataSurvivesRmdxSaveAndLoad() {
		player.startSynced();
		FileHandle obj = Gdx.files.internal(VaxApp.getPathProvider().getMenuPath() + "MainMenu.obj");
		ModelDataEx data = VaxApp.loadModelDataEx(obj, VaxApp.getMenuAssetProvider());
		FileHandle rmdx = Gdx.files.local("MainMenu.obj" + RmdxLoader.FILE_EXTENSION);
		RmdxLoader.save(rmdx, data);
		Json json = new Json();
		String original = json.toJson(data);
		assertTrue(original.contains("button.png") && original.contains("a_texCoord0"));
		assertEquals(original, json.toJson(RmdxLoader.load(rmdx)));
	}
}
