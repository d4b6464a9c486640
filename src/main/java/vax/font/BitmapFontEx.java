package vax.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * BitmapFont whose data holds GlyphEx glyphs and whose caches are BitmapFontCacheEx, so labels
 * drawn with it can carry a z.
 */
public class BitmapFontEx extends BitmapFont {

	/**
	 * Loads the font and its page textures; the font owns and disposes the textures.
	 */
	public BitmapFontEx(FileHandle fontFile) {
		super(new BitmapFontDataEx(fontFile, false), (TextureRegion) null, true);
	}

	public BitmapFontEx(BitmapFontDataEx data, Array<TextureRegion> pageRegions, boolean integer) {
		super(data, pageRegions, integer);
	}

	@Override
	public BitmapFontDataEx getData() {
		return (BitmapFontDataEx) super.getData();
	}

	/**
	 * Every cache of this font, including the one a Label draws with, is a BitmapFontCacheEx.
	 */
	@Override
	public BitmapFontCache newFontCache() {
		return new BitmapFontCacheEx(this, usesIntegerPositions());
	}

	public static class BitmapFontDataEx extends BitmapFont.BitmapFontData {

		public BitmapFontDataEx(FileHandle fontFile, boolean flip) {
			super(fontFile, flip);
		}

		/**
		 * Returns null for characters the font lacks. load() stores plain glyphs and keeps editing
		 * them, so each one is swapped for a GlyphEx copy on its first lookup.
		 */
		@Override
		public GlyphEx getGlyph(char ch) {
			final Glyph glyph = super.getGlyph(ch);
			if (glyph == null || glyph instanceof GlyphEx) {
				return (GlyphEx) glyph;
			}
			final GlyphEx glyphEx = new GlyphEx(glyph);
			setGlyph(ch, glyphEx);
			return glyphEx;
		}
	}

	public static class GlyphEx extends BitmapFont.Glyph {

		/**
		 * Copies every field; the kerning table is shared.
		 */
		public GlyphEx(final Glyph glyph) {
			id = glyph.id;
			srcX = glyph.srcX;
			srcY = glyph.srcY;
			width = glyph.width;
			height = glyph.height;
			u = glyph.u;
			v = glyph.v;
			u2 = glyph.u2;
			v2 = glyph.v2;
			xoffset = glyph.xoffset;
			yoffset = glyph.yoffset;
			xadvance = glyph.xadvance;
			kerning = glyph.kerning;
			fixedWidth = glyph.fixedWidth;
			page = glyph.page;
		}
	}
}
