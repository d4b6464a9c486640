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
import vax.engine3d.ModelEx;
import vax.util.FileHandleResolverProvider;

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

	/**
	 * An RMDX file given to the app is read as RMDX; a compressed copy reads back the same data; a
	 * loader built with a texture provider builds the model with it.
	 */
	@Test
	public void rmdxFileCompressedCopyAndLoaderProviderGiveTheModel() {
		player.startSynced();
		String path = VaxApp.getPathProvider().getMenuPath() + "SettingsMenu.obj";
		ModelDataEx data = VaxApp.loadModelDataEx(Gdx.files.internal(path), VaxApp.getMenuAssetProvider());
		FileHandle rmdx = RmdxLoader.getRmdxFileHandle(Gdx.files.internal(path));
		Json json = new Json();
		assertEquals(json.toJson(data), json.toJson(VaxApp.loadModelDataEx(rmdx, VaxApp.getMenuAssetProvider())));

		FileHandle rmdz = Gdx.files.local("SettingsMenu.obj" + RmdxLoader.FILE_EXTENSION_ZIP);
		RmdxLoader.saveZip(rmdz, data);
		assertEquals(json.toJson(data), json.toJson(RmdxLoader.loadZip(rmdz)));

		RmdxLoader loader = new RmdxLoader(FileHandleResolverProvider.internal(), VaxApp.getMenuAssetProvider());
		ModelEx model = loader.loadSync(null, rmdx.path(), rmdx, new RmdxLoader.RmdxLoaderParameters(null, rmdx));
		assertTrue(model.nodes.size > 0);
	}
}
