package vax.physics.bullet;

import com.badlogic.gdx.math.Matrix4;

/**
 * callback interface for separating engine reference from lib code. implemented by some engine class and fed to lib class to inject some code in
 */
public interface MotionState {

	/**
	 * Shared listener that ignores writes and leaves the matrix passed to getWorldTransform
	 * untouched.
	 */
	MotionState NO_OP = new Adapter() {

	};

	void getWorldTransform(Matrix4 worldTransform);

	void setWorldTransform(Matrix4 worldTransform);

	/**
	 * Empty defaults, so implementers override only the direction they need.
	 */
	public abstract class Adapter implements MotionState {

		@Override
		public void setWorldTransform(Matrix4 worldTransform) {

		}

		@Override
		public void getWorldTransform(Matrix4 worldTransform) {

		}

	}

}
