/*
 * Wraps one Bullet rigid body and its collision shape, adding the body to the given world on
 * construction and removing it on dispose. The custom-shape constructor relays every transform
 * Bullet reports to a WorldMotionListener. The mesh constructor builds a static triangle-mesh body
 * with an identity transform. The remaining methods forward velocities, impulses, forces and
 * material values to the native body, most of them waking it afterwards.
 */
package vax.physics.bullet;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btBvhTriangleMeshShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btTriangleInfoMap;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.linearmath.btDefaultMotionState;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;
import com.badlogic.gdx.utils.Disposable;

import vax.libgdx.GdxArrayList;
import vax.math.VectorUtils;
import vax.physics.PhysicsMaterialDescriptor;
import vax.physics.RigidBody;
import vax.physics.WorldMotionListener;

/**
 * brb holds shape and rigid body objects. can apply impulses, move, etc.
 *
 */
public class BulletRigidBody implements Disposable, RigidBody {

	/**
	 * Read only by the mesh constructor, so a change affects only bodies built after it.
	 */
	public static boolean generateInternalEdgeInfo = false;

	private WorldMotionListener worldMotionListener;

	private final btDynamicsWorld bdw;

	private final btCollisionShape collisionShape;

	private final btRigidBody rigidBody;

	/**
	 * Edge info of a mesh body's shape, which keeps a pointer to it; disposed with the shape.
	 */
	private btTriangleInfoMap triangleInfoMap;

	/**
	 * Scratch vector shared by applyImpulse and applyForce; each call overwrites it before passing
	 * it on.
	 */
	private final Vector3 tmp = new Vector3();

	/**
	 * create custom shape
	 *
	 * @param mass           mass in kilograms or 0 for infinity
	 */
	public BulletRigidBody(btDynamicsWorld bdw, float mass, btCollisionShape collisionShape, final Matrix4 startTransform) {
		this.bdw = bdw;
		this.collisionShape = collisionShape;
		// Bullet reads the start transform through this state and hands every simulated transform
		// to the current worldMotionListener.
		btMotionState bms = new btMotionState() {
			@Override
			public void getWorldTransform(Matrix4 worldTrans) {
				// The captured matrix is read on each call, so later changes the caller makes to
				// startTransform show up on later reads.
				worldTrans.set(startTransform);
			}

			@Override
			public void setWorldTransform(Matrix4 worldTrans) {
				worldMotionListener.onMotion(worldTrans);
			}
		};

		// Mass 0 makes a static body, so no inertia is computed; otherwise the shape derives local
		// inertia from the mass.
		if (mass == 0f) {
			rigidBody = new btRigidBody(0f, bms, collisionShape);
		} else {
			Vector3 localInertia = new Vector3();
			collisionShape.calculateLocalInertia(mass, localInertia);
			rigidBody = new btRigidBody(mass, bms, collisionShape, localInertia);
		}

		bdw.addRigidBody(rigidBody);
	}

	/**
	 * creates body from mesh parts. these mesh parts will be the only shapes in resulting collision shape.
	 */
	public BulletRigidBody(btDynamicsWorld bdw, GdxArrayList<? extends MeshPart> meshParts) {
		if (meshParts == null || meshParts.isEmpty()) throw new IllegalArgumentException("meshParts == null or empty");
		this.bdw = bdw;
		collisionShape = new btBvhTriangleMeshShape(meshParts.getArray());
		// Edge info is generated from the finished mesh shape, before the body is created.
		if (generateInternalEdgeInfo) {
			triangleInfoMap = new btTriangleInfoMap();
			Collision.btGenerateInternalEdgeInfo((btBvhTriangleMeshShape) collisionShape, triangleInfoMap);

		}
		// Mesh bodies always have zero mass and an identity start transform.
		rigidBody = new btRigidBody(0f, new btDefaultMotionState(new Matrix4()), collisionShape);
		bdw.addRigidBody(rigidBody);
	}

	public BulletRigidBody(btDynamicsWorld bdw, float mass, btCollisionShape collisionShape) {
		this(bdw, mass, collisionShape, new Matrix4());
	}

	public btRigidBody getBtRigidBody() {
		return rigidBody;
	}

	public void setPosition(float x, float y, float z) {
		// Replaces the whole transform, so any rotation is reset: setPosition(1, 2, 3) gives an
		// identity rotation with translation (1, 2, 3).
		rigidBody.setWorldTransform(new Matrix4().setTranslation(x, y, z));
	}

	public void setKinematic(boolean isKinematic) {
		int oldCollisionFlags = rigidBody.getCollisionFlags();
		// Only the kinematic bit is set or cleared; all other collision flags are kept.
		rigidBody.setCollisionFlags(isKinematic ? oldCollisionFlags | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT : oldCollisionFlags
			& ~btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT);
		// Kinematic bodies are kept from deactivating so Bullet keeps reading their transform;
		// clearing the flag returns the body to the normal active state.
		rigidBody.setActivationState(isKinematic ? Collision.DISABLE_DEACTIVATION : Collision.ACTIVE_TAG);
	}

	/**
	 * applies impulse in the very object's center
	 */
	public void applyImpulse(float x, float y, float z) {
		applyImpulse(tmp.set(x, y, z));
	}

	/**
	 * applies impulse in the very object's center
	 */
	public void applyImpulse(Vector3 impulse) {
		rigidBody.applyCentralImpulse(impulse);
		// Waking the body makes a sleeping body respond to the impulse.
		rigidBody.activate();
	}

	public static void enableCallbacks(btRigidBody brb) {
		// Bullet calls the contact-added callback only for objects with this flag, so
		// BulletContactManager's onContactAdded depends on it.
		brb.setCollisionFlags(brb.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_CUSTOM_MATERIAL_CALLBACK);
	}

	/**
	 * makes this body report contact callbacks
	 */
	public void enableCallbacks() {
		enableCallbacks(rigidBody);
	}

	@Override
	public void setPhysicsMaterialDescriptor(PhysicsMaterialDescriptor pmd) {
		rigidBody.setRestitution(pmd.getRestitution());
		rigidBody.setFriction(pmd.getFriction());
		rigidBody.setRollingFriction(pmd.getRollingFriction());
		// Storing the descriptor as user data lets code that holds only the native body find its
		// material.
		rigidBody.userData = pmd;
	}

	@Override
	public void setWorldMotionListener(WorldMotionListener worldMotionListener) {
		this.worldMotionListener = worldMotionListener;
	}

	@Override
	public WorldMotionListener getWorldMotionListener() {
		return worldMotionListener;
	}

	@Override
	public void setLinearVelocity(float x, float y, float z) {
		// A pooled vector is borrowed and returned right after the call, which avoids an
		// allocation on each call.
		Vector3 tmp = VectorUtils.tempVector3.obtain();
		rigidBody.setLinearVelocity(tmp.set(x, y, z));
		VectorUtils.tempVector3.release(tmp);
		rigidBody.activate();
	}

	@Override
	public void setAngularVelocity(float x, float y, float z) {
		Vector3 tmp = VectorUtils.tempVector3.obtain();
		rigidBody.setAngularVelocity(tmp.set(x, y, z));
		VectorUtils.tempVector3.release(tmp);
		rigidBody.activate();
	}

	@Override
	public Vector3 getLinearVelocity() {
		return rigidBody.getLinearVelocity();
	}

	@Override
	public Vector3 getAngularVelocity() {
		return rigidBody.getAngularVelocity();
	}

	@Override
	public void activate() {
		rigidBody.activate();
	}

	@Override
	public void setWorldTransform(Matrix4 worldTransform) {
		rigidBody.setWorldTransform(worldTransform);
	}

	@Override
	public void applyForce(float x, float y, float z) {
		rigidBody.applyCentralForce(tmp.set(x, y, z));
		rigidBody.activate();
	}

	@Override
	public void dispose() {
		// The body leaves the world first, then its motion state, body and shape are freed, with
		// the edge info last.
		bdw.removeRigidBody(rigidBody);
		rigidBody.getMotionState().dispose();
		rigidBody.dispose();
		collisionShape.dispose();
		if (triangleInfoMap != null) triangleInfoMap.dispose();
	}

}
