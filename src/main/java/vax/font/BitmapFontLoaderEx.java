/*
 * Loads a BitmapFontEx in two steps: getDependencies parses the font file into a field and
 * declares the page textures, then loadSync reads that field back to build the font.
 * getDependencies must therefore run for a file before loadSync, and one loader instance holds
 * only one pending font at a time.
 */
package vax.font;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Like libGDX's BitmapFontLoader, but for BitmapFontEx. Each page texture is a dependency loaded
 * with the parameter's filters and mipmap setting.
 */
public class BitmapFontLoaderEx extends AsynchronousAssetLoader<BitmapFontEx, BitmapFontLoaderEx.BitmapFontParameterEx> {

	/**
	 * Shared between getDependencies and loadSync; each getDependencies call replaces it.
	 */
	private BitmapFontEx.BitmapFontDataEx data;

	public BitmapFontLoaderEx(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, BitmapFontParameterEx parameter) {
		final Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
		data = new BitmapFontEx.BitmapFontDataEx(file, false);
		for (int i = 0; i < data.getImagePaths().length; i++) {
			final TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();
			// With no parameter, the TextureParameter defaults apply.
			if (parameter != null) {
				textureParams.genMipMaps = parameter.genMipMaps;
				textureParams.minFilter = parameter.minFilter;
				textureParams.magFilter = parameter.magFilter;
			}
			// One dependency per page, in page order.
			deps.add(new AssetDescriptor<Texture>(resolve(data.getImagePath(i)), Texture.class, textureParams));
		}
		return deps;
	}

	/**
	 * Parsing already happened in getDependencies.
	 */
	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, BitmapFontParameterEx parameter) {
	}

	@Override
	public BitmapFontEx loadSync(AssetManager manager, String fileName, FileHandle file, BitmapFontParameterEx parameter) {
		final int n = data.getImagePaths().length;
		final Array<TextureRegion> regs = new Array<TextureRegion>(n);
		for (int i = 0; i < n; i++) {
			// Each page texture was declared as a dependency, so the manager has it loaded by now.
			regs.add(new TextureRegion(manager.get(data.getImagePath(i), Texture.class)));
		}
		// Integer positions are always on.
		return new BitmapFontEx(data, regs, true);
	}

	/**
	 * Defaults give Nearest filtering and no mipmaps.
	 */
	public static class BitmapFontParameterEx extends AssetLoaderParameters<BitmapFontEx> {
		public boolean genMipMaps = false;
		public TextureFilter minFilter = TextureFilter.Nearest;
		public TextureFilter magFilter = TextureFilter.Nearest;
	}
}
