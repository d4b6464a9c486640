/*
 * Ties a Bullet body to a ModelInstance: Bullet reads the start pose from the instance's transform
 * and writes every simulated pose back into it by copying values.
 */
package vax.physics.bullet;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;

public class ModelInstanceMotionState extends btMotionState {

	private final ModelInstance modelInstance;

	public ModelInstanceMotionState(ModelInstance modelInstance) {
		this.modelInstance = modelInstance;
	}

	@Override
	public void setWorldTransform(Matrix4 worldTrans) {
		modelInstance.transform.set(worldTrans);
	}

	@Override
	public void getWorldTransform(Matrix4 worldTrans) {
		worldTrans.set(modelInstance.transform);
	}

}
