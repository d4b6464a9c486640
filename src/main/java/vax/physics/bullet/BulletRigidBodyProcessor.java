package vax.physics.bullet;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

/**
 * bound to btRigidBody and ModelInstance. a process() propagates position from first to latter
 *
 */
public class BulletRigidBodyProcessor {

	private final ModelInstance modelInstance;

	private final btRigidBody btRigidBody;

	/**
	 * constructs a processor without modelinstance part. will NOT do anything when processed
	 */
	public BulletRigidBodyProcessor(btRigidBody btRigidBody) {
		this.btRigidBody = btRigidBody;
		this.modelInstance = null;
	}

	/**
	 * constructs a processor with modelinstance part. a process() propagates position from btRigidBody to passed model instance
	 */
	public BulletRigidBodyProcessor(btRigidBody btRigidBody, ModelInstance modelInstance) {
		this.modelInstance = modelInstance;
		this.btRigidBody = btRigidBody;
	}

	public ModelInstance getModelInstance() {
		return modelInstance;
	}

	public btRigidBody getBtRigidBody() {
		return btRigidBody;
	}

	public void process() {
		// Copies the motion state's getWorldTransform into the model's transform. Without a model
		// instance, this does nothing.
		if (modelInstance != null) btRigidBody.getMotionState().getWorldTransform(modelInstance.transform);
	}

}
