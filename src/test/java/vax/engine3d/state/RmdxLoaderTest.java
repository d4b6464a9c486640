package vax.engine3d.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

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
	 * The shipped RMDX copy of the settings menu (read by the bpbm benchmark, and in place of the
	 * OBJ when useRmdx is set), read with the app's Kryo, holds the data its OBJ gives, so either
	 * file builds the same model. With -DremakeRmdx=true the copy is first written anew from the OBJ
	 * through RmdxLoader.save (README); the next build ships it.
	 */
	@Test
	public void shippedRmdxCopyHoldsTheDataOfItsObj() {
		player.startSynced();
		String path = VaxApp.getPathProvider().getMenuPath() + "SettingsMenu.obj";
		ModelDataEx data = VaxApp.loadModelDataEx(Gdx.files.internal(path), VaxApp.getMenuAssetProvider());
		FileHandle rmdx = RmdxLoader.getRmdxFileHandle(Gdx.files.internal(path));
		if (Boolean.getBoolean("remakeRmdx")) {
			RmdxLoader.save(Gdx.files.absolute(new File("src/main/assets", rmdx.path()).getAbsolutePath()), data);
			return;
		}
		Json json = new Json();
		String original = json.toJson(data);
		assertTrue(original.contains("button.png") && original.contains("a_texCoord0"));
		assertEquals(original, json.toJson(RmdxLoader.load(rmdx)));
	}
}
