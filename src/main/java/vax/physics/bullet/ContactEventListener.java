package vax.physics.bullet;

import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObjectWrapper;
import com.badlogic.gdx.physics.bullet.collision.btManifoldPoint;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;

/**
 * Contact callbacks forwarded by BulletContactManager. Each listener is called with its own
 * registered object as the first body.
 */
public interface ContactEventListener {

	/**
	 * Ignores every event; usable wherever a listener is required but no handling is wanted.
	 */
	ContactEventListener NO_OP = new Adapter() {

	};

	/**
	 * can be used to adjust friction, restitution, etc. properties of given objects only
	 */
	void onContactAdded(btManifoldPoint cp, btCollisionObjectWrapper colObj0Wrap, btCollisionObjectWrapper colObj1Wrap);

	/**
	 * fired in process()
	 */
	void onContactProcessed(btManifoldPoint cp, btCollisionObject body0, btCollisionObject body1);

	/**
	 * fired when bodies first come in contact
	 */
	void onContactStarted(btPersistentManifold contact, btCollisionObject body0, btCollisionObject body1);

	/**
	 * fired at the time when bodies go out of contact
	 */
	void onContactEnded(btPersistentManifold contact, btCollisionObject body0, btCollisionObject body1);

	/**
	 * Empty defaults, so subclasses override only the callbacks they need.
	 */
	public abstract class Adapter implements ContactEventListener {

		@Override
		public void onContactAdded(btManifoldPoint cp, btCollisionObjectWrapper colObj0Wrap, btCollisionObjectWrapper colObj1Wrap) {

		}

		@Override
		public void onContactProcessed(btManifoldPoint cp, btCollisionObject body0, btCollisionObject body1) {

		}

		@Override
		public void onContactEnded(btPersistentManifold contact, btCollisionObject body0, btCollisionObject body1) {

		}

		@Override
		public void onContactStarted(btPersistentManifold contact, btCollisionObject body0, btCollisionObject body1) {

		}

	}
}
