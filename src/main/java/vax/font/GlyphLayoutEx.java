package vax.font;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * GlyphLayout used with BitmapFontEx; adds no behaviour.
 */
public class GlyphLayoutEx extends GlyphLayout {
}
