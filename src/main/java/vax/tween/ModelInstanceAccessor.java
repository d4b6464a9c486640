/*
 * Tweens the alpha of a ModelInstance, reading it from the first material and writing it through
 * GfxUtils for the instance as a whole.
 */
package vax.tween;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Array;

import vax.sys.MainLogger;
import vax.util.GfxUtils;

public class ModelInstanceAccessor extends VaxTweenAccessor<ModelInstance> {
	public static final int ALPHA = 102;
	public static final int LAST = 8675309; // Last valid "ModelInstance" value

	@Override
	public int getValues(ModelInstance target, int tweenType, float[] returnValues) {

		Array<Material> materials;
		
		switch (tweenType) {
			case ALPHA:
				materials = target.materials;
				// An instance with no materials is logged and reported as alpha 1.0, fully opaque,
				// so the engine still gets a start value.
				if (materials.size == 0) {
					MainLogger.warning("opacity tween on model with no materials");
					returnValues[0] = 1.0f; 
				} else {
					// Only the first material is sampled; if materials differ, the tween starts
					// from that one's alpha.
					returnValues[0] = GfxUtils.getAlpha(materials.first());
				}
				return 1;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void setValues(ModelInstance target, int tweenType, float[] newValues) {
		
		switch (tweenType) {
			case ALPHA:
				GfxUtils.setAlpha(target, newValues[0]);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

}
