/*
 * Static helpers that build debug labels for collision objects and contacts: each object is shown
 * as its shape's simple class name plus its native pointer in brackets, and pairs are joined by "
 * vs ".
 */
package vax.physics.bullet;

import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;

import vax.util.MiscUtils;

public class BulletUtils {

	private BulletUtils() {
		throw new UnsupportedOperationException();
	}

	public static String toString(btCollisionObject bco) {
		return MiscUtils.getClassSimpleName(bco.getCollisionShape()) + "[" + bco.getCPointer() + "]";
	}

	public static String toString(btCollisionObject bco0, btCollisionObject bco1) {
		return toString(bco0) + " vs " + toString(bco1);
	}

	public static String toString(btPersistentManifold bpm) {
		return toString(bpm.getBody0(), bpm.getBody1());
	}

}
