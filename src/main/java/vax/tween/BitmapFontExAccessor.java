/*
 * Exposes a BitmapFontEx's scale, alpha and RGB to the tween engine, reading them in getValues and
 * writing them back in setValues in the same slot order.
 */
package vax.tween;

import com.badlogic.gdx.graphics.Color;

import vax.font.BitmapFontEx;
import vax.util.GfxUtils;

public class BitmapFontExAccessor extends VaxTweenAccessor<BitmapFontEx> {
	public static final int SCALE_XY = 3;
	public static final int ALPHA = 5;
	public static final int RGB = 6;

	@Override
	public int getValues(BitmapFontEx target, int tweenType, float[] returnValues) {
		int count;

		switch (tweenType) {
			case SCALE_XY:
				returnValues[0] = target.getScaleX();
				returnValues[1] = target.getScaleY();
				count = 2;
				break;

			case ALPHA:
				returnValues[0] = target.getColor().a;
				count = 1;
				break;
				
			case RGB:
				returnValues[0] = target.getColor().r;
				returnValues[1] = target.getColor().g;
				returnValues[2] = target.getColor().b;				
				count = 3;				
				break;						

			default:
				throw new IllegalArgumentException();
		}
		return count;
	}

	@Override
	public void setValues(BitmapFontEx target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case SCALE_XY:
				// Scale is written through the font data, while getValues reads it through
				// getScaleX and getScaleY.
				target.getData().setScale(newValues[0], newValues[1]);
				break;

			case ALPHA:
				// Alpha goes through GfxUtils instead of the colour fields, unlike RGB below.
				GfxUtils.setBitmapFontAlpha(target, newValues[0]);
				break;

			case RGB:
				Color color = target.getColor();
				color.r = newValues[0];
				color.g = newValues[1];
				color.b = newValues[2];
				// The edited colour is handed back through setColor once all three channels are
				// set.
				target.setColor(color);					
				break;	
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
