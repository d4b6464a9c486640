/*
 * Routes Bullet's contact callbacks to listeners registered per collision object, and can thin
 * contact points when a marked object hits a triangle. Callers register listeners and mark objects
 * for filtering, and the inner listener looks both objects of a contact up in these maps on every
 * callback. Started and ended contacts update body0's manifold set, which onContactAdded walks to
 * remove one of two points. Callbacks reach the maps only between enable() and disable(), and the
 * constructor leaves them disabled.
 */
package vax.physics.bullet;

import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObjectWrapper;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btManifoldPoint;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;
import com.badlogic.gdx.physics.bullet.collision.btTriangleShape;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.HashSet;

import vax.libgdx.GdxArrayList;

public class BulletContactManager implements Disposable {

	/**
	 * Only manifolds holding exactly this many points are thinned, down to one; any other count is
	 * left alone.
	 */
	private static final int CONTACTS_TO_FILTER = 2;

	/**
	 * Listeners of each object; the same listener added twice is called twice per event.
	 */
	private final HashMap<btCollisionObject, GdxArrayList<ContactEventListener>> listeners = new HashMap<>();

	/**
	 * Keys are the objects marked for filtering; each value holds the manifolds currently open
	 * with that object as body0, filled by onContactStarted and emptied by onContactEnded.
	 */
	private final HashMap<btCollisionObject, HashSet<btPersistentManifold>> manifoldMap = new HashMap<>();

	private final ContactListener contactListener = new ContactListener() {

		private static final float bulletLoop32bit = 6.85155E-13f;

		// when hitting a triangle, drops the farther of two contact points from each tracked manifold

		private void filterContactPoints(btCollisionObject bco, btCollisionShape bcs) {

		    if (!(bcs instanceof btTriangleShape)) return;
		    // we found a manifold to check if it contains too many contacts
		    HashSet<btPersistentManifold> manifolds = manifoldMap.get(bco);

		    // Every open manifold of the object is checked, not only the one receiving the new
		    // point. Example: distances -0.02 and -0.05 make 0 > 1 true, so point 0 is removed and
		    // -0.05 stays; equal distances discard point 1.
		    for (btPersistentManifold bpm : manifolds) {
		        if (bpm.getNumContacts() == CONTACTS_TO_FILTER) {
		            int pointToDiscard = bpm.getContactPoint(0).getDistance() > bpm.getContactPoint(1).getDistance() ? 0 : 1;

		            bpm.removeContactPoint(pointToDiscard);
		        }
		    }
		}

		@Override
		public boolean onContactAdded(btManifoldPoint cp, btCollisionObjectWrapper colObj0Wrap, int partId0, int index0, btCollisionObjectWrapper colObj1Wrap,
									  int partId1, int index1) {

			// Filtering applies only when the marked object is the first of the pair and the other
			// object's shape is a triangle.
			btCollisionObject bco = colObj0Wrap.getCollisionObject();

			if (manifoldMap.containsKey(bco)) {
				filterContactPoints(bco, colObj1Wrap.getShape());
			}

			// Each object's listeners get their own object's wrapper as the first argument, so a
			// listener always sees itself first.
			GdxArrayList<ContactEventListener> objListeners = listeners.get(bco);
			if (objListeners != null && !objListeners.isEmpty()) {
				for (ContactEventListener cel : objListeners) {
					cel.onContactAdded(cp, colObj0Wrap, colObj1Wrap);
				}
			}

			objListeners = listeners.get(colObj1Wrap.getCollisionObject());
			if (objListeners != null && !objListeners.isEmpty()) {
				for (ContactEventListener cel : objListeners) {
					cel.onContactAdded(cp, colObj1Wrap, colObj0Wrap);
				}
			}

			return true;
		}

		@Override
		public void onContactProcessed(btManifoldPoint cp, btCollisionObject colObj0, btCollisionObject colObj1) {
			GdxArrayList<ContactEventListener> objListeners = listeners.get(colObj0);
			if (objListeners != null && !objListeners.isEmpty()) {
				for (ContactEventListener cel : objListeners) {
					cel.onContactProcessed(cp, colObj0, colObj1);
				}
			}

			objListeners = listeners.get(colObj1);
			if (objListeners != null && !objListeners.isEmpty()) {
				for (ContactEventListener cel : objListeners) {
					cel.onContactProcessed(cp, colObj1, colObj0);
				}
			}
		}

		@Override
		public void onContactStarted(btPersistentManifold manifold) {
			btCollisionObject colObj0 = manifold.getBody0();
			btCollisionObject colObj1 = manifold.getBody1();

			// Only body0 is looked up, so a marked object that appears as body1 has no manifold
			// tracked.
			HashSet<btPersistentManifold> manifolds = manifoldMap.get(colObj0);
			if (manifolds != null) manifolds.add(manifold);

			GdxArrayList<ContactEventListener> objListeners = listeners.get(colObj0);
			if (objListeners != null && !objListeners.isEmpty())
				for (ContactEventListener cel : objListeners)
					cel.onContactStarted(manifold, colObj0, colObj1);

			objListeners = listeners.get(colObj1);
			if (objListeners != null && !objListeners.isEmpty())
				for (ContactEventListener cel : objListeners)
					cel.onContactStarted(manifold, colObj1, colObj0);
		}

		@Override
		public void onContactEnded(btPersistentManifold manifold) {

			btCollisionObject colObj0 = manifold.getBody0();
			btCollisionObject colObj1 = manifold.getBody1();

			HashSet<btPersistentManifold> manifolds = manifoldMap.get(colObj0);
			if (manifolds != null) manifolds.remove(manifold);

			GdxArrayList<ContactEventListener> objListeners = listeners.get(colObj0);
			if (objListeners != null && !objListeners.isEmpty()) {
				for (ContactEventListener cel : objListeners)
					cel.onContactEnded(manifold, colObj0, colObj1);
			}

			objListeners = listeners.get(colObj1);
			if (objListeners != null && !objListeners.isEmpty()) {
				for (ContactEventListener cel : objListeners)
					cel.onContactEnded(manifold, colObj1, colObj0);
			}
		}


	};

	public BulletContactManager() {
		// Starts switched off so that no callbacks reach the maps until enable() is called.
		contactListener.disable();
	}

	/**
	 * The first registration for an object creates a list sized for one listener.
	 */
	public void addContactEventListener(btCollisionObject collisionObject, ContactEventListener cel) {
		GdxArrayList<ContactEventListener> objListeners = listeners.get(collisionObject);
		if (objListeners == null) {
			objListeners = new GdxArrayList<>(1);
			objListeners.add(cel);
			listeners.put(collisionObject, objListeners);
		} else {
			objListeners.add(cel);
		}
	}

	/**
	 * Drops every listener of the object at once; there is no way to remove a single listener.
	 */
	public void removeContactEventListeners(btCollisionObject collisionObject) {
		listeners.remove(collisionObject);
	}

	/**
	 * your object may contain multiple surfaces, in which case 2 or more contacts will be reported whenever a surface is hit. use it to
	 * filter colliding over more than 1 contact
	 */
	public void addObjectToFilter(btCollisionObject bco) {
		// Replaces any existing set, so manifolds already tracked for this object are forgotten.
		manifoldMap.put(bco, new HashSet<>());
	}

	public void removeObjectFromFilter(btCollisionObject bco) {
		manifoldMap.remove(bco);
	}

	public void enable() {
		contactListener.enable();
	}

	public void disable() {
		contactListener.disable();
	}

	@Override
	public void dispose() {
		// Only the native listener is released; the maps keep their entries.
		contactListener.dispose();
	}
}
