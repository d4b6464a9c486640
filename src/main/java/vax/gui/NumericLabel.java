package vax.gui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import vax.state.FloatProperty;
import vax.state.NumericProperty;

/**
 * Extends {@link LabelEx} but offers two properties: Value and Z-Value,
 * instead of just the text property as the superclass does.
 * 
 *
 */
public class NumericLabel extends LabelEx {
	public final NumericProperty value = new NumericProperty() {
		@Override
		public void set(Number value) {
			super.set(value);
			// Goes through the superclass setText because this class's own setText always throws;
			// a null value shows as empty text.
			NumericLabel.super.setText(value == null ? "" : get().toString());
		}
	};

	public final FloatProperty z = new FloatProperty(0.0f) {
		@Override
		public void set(Float value) {
			super.set(value);
			// Marks the label for relayout, then passes the new z to the font cache as its
			// default.
			invalidate();
			getBitmapFontCache().setDefaultZ(value);
		}
	};

	/**
	 * Not supported; the displayed text is set from the value property
	 * whenever it changes.
	 * 
	 * @throws UnsupportedOperationException
	 */
	@Override
	public void setText(CharSequence newText) {
		throw new UnsupportedOperationException("use setValue() instead");
	}

	/**
	 * @throws UnsupportedOperationException
	 */
	@Override
	public com.badlogic.gdx.utils.StringBuilder getText() {
		throw new UnsupportedOperationException("use getValue() instead");
	}

	public NumericLabel(Skin skin) {
		super("", skin);
	}

	public NumericLabel(Skin skin, String styleName) {
		super("", skin, styleName);
	}

	public NumericLabel(LabelExStyle style) {
		super("", style);
	}
}
