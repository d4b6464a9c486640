/*
 * Passes BitmapFontEx fonts through to BitmapFontCache3D and defines equality so that any two
 * BitmapFontCacheEx instances compare equal, whatever their contents.
 */
package vax.font;

public class BitmapFontCacheEx extends BitmapFontCache3D {

    public BitmapFontCacheEx(BitmapFontEx font) {
	super(font);
    }

    public BitmapFontCacheEx(BitmapFontEx font, boolean integer) {
	super(font, integer);
    }

    @Override
    public boolean equals(Object o) {
	return (o == null) ? false : (o instanceof BitmapFontCacheEx) ? (o instanceof BitmapFontCacheEx) : false;
    }
}
