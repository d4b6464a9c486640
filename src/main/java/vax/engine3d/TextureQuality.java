/*
 * Maps an ordered quality level to libGDX texture filter settings, either before loading or on an
 * already loaded texture. createTextureParameter fills a TextureParameter for the AssetManager
 * loader with wrap modes, filters and mipmap generation. For the anisotropic levels it also adds a
 * load callback that sets anisotropy once the texture exists. applyTo changes a live Texture
 * instead, generating mipmaps first when the level needs them and the texture has none.
 */
package vax.engine3d;

import static com.badlogic.gdx.Gdx.gl;
import static com.badlogic.gdx.Gdx.gl20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters.LoadedCallback;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.glutils.TextureDataAccessor;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import vax.sys.MainLogger;

/** Compact, generic description of texture settings: filter, wrap. See {@link Texture#setFilter(TextureFilter, TextureFilter)}. */
public enum TextureQuality {
	NoFiltering(false),
	MinifyLinear(false),
	Bilinear(false),
	BilinearMipmap(),
	Trilinear(),
	TrilinearAnisoLowest(),
	TrilinearAnisoMedium(),
	TrilinearAnisoHighest();
	
	public static final TextureQuality LOWEST = NoFiltering, HIGHEST = TrilinearAnisoHighest;
	/**
	 * True for every level from BilinearMipmap up, which use the no-argument constructor; applyTo
	 * reads it to decide whether mipmaps must be generated.
	 */
	private boolean mipmap;
	
	private TextureQuality() {
		this(true);
	}
	
	private TextureQuality(boolean mipmap) {
		this.mipmap = mipmap;
	}
	
	public static TextureQuality fromInt(int n) {
		// 1-based: fromInt(1) is NoFiltering and fromInt(8) is TrilinearAnisoHighest; 0 or
		// anything above 8 throws ArrayIndexOutOfBoundsException.
		return values()[n-1];
	}
	
	public int toInt() {
		return ordinal()+1;
	}
	
	public boolean isMipmap() {
		return mipmap;
	}
	
	/** May fail for non-existing OpenGL constructs. */
	private static float getHighestAnisoLevel() {
		FloatBuffer fb = BufferUtils.newFloatBuffer(16);
		// Writes the driver's maximum anisotropy into a 16-float buffer; only the first value is
		// read, after rewind returns to the start.
		gl20.glGetFloatv(GL20.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, fb);
		((Buffer) fb).rewind();
		return fb.get();
	}
	
	private static void setLinearMipmapLinear(TextureParameter tp) {
		tp.genMipMaps = true;
		tp.minFilter = TextureFilter.MipMapLinearLinear;
		tp.magFilter = TextureFilter.Linear;
	}
	
	private static void setMipmapAniso(TextureParameter tp, final float anisoLevel) {
		setLinearMipmapLinear(tp);
		
		// Replaces any callback already on tp. It binds the loaded texture first because
		// glTexParameterf acts on whatever texture is bound to GL_TEXTURE_2D.
		tp.loadedCallback = new LoadedCallback() {
			@Override
			public void finishedLoading(AssetManager assetManager, String fileName, Class type) {
				Texture texture = assetManager.get(fileName);
				texture.bind();
				gl20.glTexParameterf(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAX_ANISOTROPY_EXT,
						anisoLevel);
			}
		};
	}
	
	public TextureParameter createTextureParameter() {
		return createTextureParameter(TextureWrap.Repeat);
	}
	
	public TextureParameter createTextureParameter(TextureWrap wrapUV) {
		return createTextureParameter(wrapUV, wrapUV);
	}
	
	public TextureParameter createTextureParameter(TextureWrap wrapU, TextureWrap wrapV) {
		TextureParameter tp = new TextureParameter();
		tp.wrapU = wrapU;
		tp.wrapV = wrapV;
		
		switch (this) {
			case NoFiltering:
				tp.minFilter = TextureFilter.Nearest;
				tp.magFilter = TextureFilter.Nearest;
				break;
				
			case MinifyLinear:
				tp.minFilter = TextureFilter.Linear;
				tp.magFilter = TextureFilter.Nearest;
				break;
				
			case Bilinear:
				tp.minFilter = TextureFilter.Linear;
				tp.magFilter = TextureFilter.Linear;
				break;
				
			case BilinearMipmap:
				tp.genMipMaps = true;
				tp.minFilter = TextureFilter.MipMapLinearNearest;
				tp.magFilter = TextureFilter.Linear;
				break;
				
			case Trilinear:
				setLinearMipmapLinear(tp);
				break;
				
			case TrilinearAnisoLowest:
				setMipmapAniso(tp, 2f);
				break;
				
			case TrilinearAnisoMedium:
				setMipmapAniso(tp, 4f);
				break;
				
			case TrilinearAnisoHighest:
				// The driver limit is read now, when the parameter is built, not when the texture
				// loads.
				setMipmapAniso(tp, getHighestAnisoLevel());
				break;
				
			default:
				throw new IllegalArgumentException("unknown/unsupported TextureQuality '" + this + "'");
		}
		
		return tp;
	}
	
	public void applyTo(Texture texture) {
		// Generation happens only for mipmap levels on textures without mipmaps; a texture that
		// already has them goes straight to the filter switch.
		if (mipmap && !texture.getTextureData().useMipMaps()) {
			switch (Gdx.app.getType()) {
				case Desktop:
				case HeadlessDesktop:
				case Applet:
					// Without a framebuffer-object extension or GL30, desktop-type apps leave the
					// texture Linear/Linear and return before the quality switch, so even
					// Trilinear ends up bilinear. Android, WebGL, iOS and any unlisted type go
					// straight to generation.
					if (!(Gdx.graphics.supportsExtension("GL_ARB_framebuffer_object")
					|| Gdx.graphics.supportsExtension("GL_EXT_framebuffer_object")
					|| Gdx.gl30 != null)) {
						MainLogger.warning("dynamic mipmap generation probably not supported on this platform; skipping and setting bilinear");
						texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
						return;
					}
					break;
					
				case Android:
				case WebGL:
				case iOS:
					break;
			}
			
			texture.bind();
			gl.glGenerateMipmap(GL20.GL_TEXTURE_2D);
			// Records the mipmaps on the texture data, so a later applyTo on the same texture sees
			// useMipMaps() true and skips generation.
			TextureDataAccessor.setUseMipmaps(texture.getTextureData(), true);
		}
		
		switch (this) {
			case NoFiltering:
				texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
				break;
				
			case MinifyLinear:
				texture.setFilter(TextureFilter.Linear, TextureFilter.Nearest);
				break;
				
			case Bilinear:
				texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				break;
				
			case BilinearMipmap:
				texture.setFilter(TextureFilter.MipMapLinearNearest, TextureFilter.Linear);
				break;
				
			case Trilinear:
			// applyTo sets no anisotropy, so the three anisotropic levels get the same filters as
			// Trilinear here.
			case TrilinearAnisoLowest:
			case TrilinearAnisoMedium:
			case TrilinearAnisoHighest:
				texture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
				break;
				
			default:
				throw new IllegalArgumentException("unknown/unsupported TextureQuality '" + this + "'");
		}
	}
}
