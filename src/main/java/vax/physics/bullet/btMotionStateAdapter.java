/*
 * Bridges Bullet's native motion-state callbacks to a MotionState object: each world-transform
 * read or write from the physics engine is forwarded unchanged to it.
 */
package vax.physics.bullet;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;

public class btMotionStateAdapter extends btMotionState {
	private final MotionState motionState;

	public btMotionStateAdapter(MotionState motionState) {
		this.motionState = motionState;
	}

	@Override
	public void setWorldTransform(Matrix4 worldTrans) {
		motionState.setWorldTransform(worldTrans);
	}

	@Override
	public void getWorldTransform(Matrix4 worldTrans) {
		motionState.getWorldTransform(worldTrans);
	}

}
