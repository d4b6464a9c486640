/*
 * Tweens a 3D Material's transparency through GfxUtils, with ALPHA and OPACITY each reported as
 * one float.
 */
package vax.tween;

import com.badlogic.gdx.graphics.g3d.Material;

import vax.sys.MainLogger;
import vax.util.GfxUtils;

public class MaterialAccessor extends VaxTweenAccessor<Material> {
	public static final int ALPHA = 1;
	
	@Deprecated 
	public static final int OPACITY = 2;

	@Override
	public int getValues(Material target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case ALPHA:
				// A null material is logged and reported as fully opaque, 1.0, so the tween still
				// gets a start value instead of throwing.
				if (target == null) {
					MainLogger.warning("alpha tween on model with no materials");
					returnValues[0] = 1.0f; 
				} else {
					returnValues[0] = GfxUtils.getAlpha(target);
				}
				break;
			case OPACITY:
				if (target == null) {
					MainLogger.warning("opacity tween on model with no materials");
					returnValues[0] = 1.0f; 
				} else {
					returnValues[0] = GfxUtils.getOpacity(target);
				}				
				break;
			default:
				throw new IllegalArgumentException();
		}
		// Both types fill a single slot, so the count is returned once after the switch.
		return 1;
	}

	@Override
	public void setValues(Material target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case ALPHA:
				GfxUtils.setAlpha(target, newValues[0]);
				break;
			case OPACITY:
				GfxUtils.setOpacity(target, newValues[0]);
				break;				
			default:
				throw new IllegalArgumentException();
		}
	}
}
