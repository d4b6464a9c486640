package vax.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import vax.engine3d.Batch3D;
import vax.font.BitmapFontCache3D;
import vax.font.BitmapFontEx;
import vax.state.FloatProperty;

/**
 * Label that can be rendered as a GenericSprite and whose text size is the scale property.
 */
public class LabelEx extends Label implements GenericSprite {

	/**
	 * Text size as a multiple of the font's own scale; 1 keeps the font's scale.
	 */
	public final FloatProperty scale = new FloatProperty(1f) {
		@Override
		public void set(Float value) {
			super.set(value);
			final BitmapFont font = getStyle().font;
			setFontScale(font.getScaleX() * value, font.getScaleY() * value);
		}
	};

	public LabelEx(CharSequence text, LabelExStyle style) {
		super(text, style);
	}

	public LabelEx(CharSequence text, Skin skin) {
		this(text, skin.get(LabelExStyle.class));
	}

	public LabelEx(CharSequence text, Skin skin, String styleName) {
		this(text, skin.get(styleName, LabelExStyle.class));
	}

	/**
	 * The cache comes from BitmapFontEx.newFontCache(), so it is always a BitmapFontCache3D.
	 */
	@Override
	protected BitmapFontCache3D getBitmapFontCache() {
		return (BitmapFontCache3D) super.getBitmapFontCache();
	}

	@Override
	public void render(Batch3D batch) {
		GenericActor.draw(this, batch);
	}

	public static class LabelExStyle extends Label.LabelStyle {

		public LabelExStyle(BitmapFontEx font, Color fontColor) {
			super(font, fontColor);
		}
	}
}
