/*
 * Loads every font listed in Fonts.json through its own asset manager and serves them by their
 * logical names once loading finishes. The constructor only queues the files. The descriptor
 * handed to LoadingManager carries a completion listener that fills the name-to-font map, so
 * getBitmapFont returns null until that listener has run. Each font is set to non-integer
 * positions and scaled by the reciprocal of its cap height.
 */
package vax.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import vax.app.VaxApp;
import vax.engine3d.LoadingManager;
import vax.font.BitmapFontEx;
import vax.font.BitmapFontLoaderEx;
import vax.state.StateUtils;
import vax.sys.MainLogger;
import vax.util.FileHandleResolverProvider;
import vax.util.LoadCompletionListener;

public class FontManager implements LoadingManager.Managable, Disposable {

    private static final String ASSET_NAME = "Fonts";
    private final AssetManagerEx assetManager = new AssetManagerEx();
    private final HashMap<String, BitmapFontEx> fontMap = new HashMap<String, BitmapFontEx>();
    private final HashMap<String, String> fontNameMap;

    public FontManager(final boolean useMipMaps) {

	BitmapFontLoaderEx.BitmapFontParameterEx bfp = new BitmapFontLoaderEx.BitmapFontParameterEx();
	bfp.magFilter = Texture.TextureFilter.Linear;
	// Mip-mapped minification needs generated mip levels, so both settings are made together.
	if (useMipMaps) {
	    bfp.minFilter = Texture.TextureFilter.MipMapLinearLinear;
	    bfp.genMipMaps = true;
	} else {
	    bfp.minFilter = Texture.TextureFilter.Linear;
	}

	assetManager.setLoader(BitmapFontEx.class, new BitmapFontLoaderEx(FileHandleResolverProvider.internal()) {

	    @Override
	    public BitmapFontEx loadSync(AssetManager manager, String fileName, FileHandle file,
		    BitmapFontLoaderEx.BitmapFontParameterEx parameter) {
		BitmapFontEx bf = super.loadSync(manager, fileName, file, parameter);
		bf.setUseIntegerPositions(false);
		// For example, a cap height of 32 gives a scale of 1/32, so font sizes are expressed
		// relative to the cap height.
		bf.getData().setScale(1f / bf.getCapHeight());
		return bf;
	    };
	});

	// The JSON maps logical font names to file names relative to the font path; only the file
	// names are queued here.
	fontNameMap = StateUtils.fromJSON(HashMap.class, Gdx.files.internal(VaxApp.getPathProvider().getFontPath() + "Fonts.json"));
	for (final String s : fontNameMap.values()) {
	    assetManager.load(VaxApp.getPathProvider().getFontPath() + s, BitmapFontEx.class, bfp);
	}
    }

    public FontManager() {
	this(true);
    }

    public BitmapFontEx getBitmapFont(final String name) {
	final BitmapFontEx bf = fontMap.get(name);
	// Unknown names, and any name requested before loading completes, are logged and yield null.
	if (bf == null) {
	    MainLogger.warning("unknown font '", name, "'");
	}
	return bf;
    }

    @Override
    public LoadingManager.Descriptor createDescriptor() {
	return new LoadingManager.Descriptor(assetManager, ASSET_NAME, new LoadCompletionListener() {

	    @Override
	    public void onLoadComplete() {
		for (final Map.Entry<String, String> e : fontNameMap.entrySet()) {
		    fontMap.put(e.getKey(),
			    assetManager.get(VaxApp.getPathProvider().getFontPath() + e.getValue(), BitmapFontEx.class));
		}
	    }
	}, Color.GREEN);
    }

    @Override
    public void dispose() {
	assetManager.dispose();
    }
}
