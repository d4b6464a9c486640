package vax.physics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public interface RigidBody extends Disposable {

    /**
     * Body that ignores every call; RigidBodyFactory hands it out when physics is disabled.
     */
    RigidBody NO_OP = new Adapter() {};

    public void applyImpulse(float x, float y, float z);

    /**
     * Applies a force to the center of mass of this rigid body. This will have effect only if this body is dynamic (non-zero mass).
     */
    public void applyForce(float x, float y, float z);


    public void setPosition(float x, float y, float z);

    /**
     * Set's the material descriptor for this rigid body.
     */
    public void setPhysicsMaterialDescriptor(PhysicsMaterialDescriptor physicsMaterialDescriptor);


    public void setWorldMotionListener(WorldMotionListener worldMotionListener);

    public WorldMotionListener getWorldMotionListener();

    /**
     * Returns the linear velocity of this rigid body.
     */
    public Vector3 getLinearVelocity();

    /**
     * Returns the angular velocity of this rigid body.
     */
    public Vector3 getAngularVelocity();

    /**
     * Sets the angular velocity of this rigid body.
     */
    public void setAngularVelocity(float x, float y, float z);

    /**
     * Sets the linear velocity of this rigid body.
     */
    public void setLinearVelocity(float x, float y, float z);

    /**
     * Wakes this rigid body.
     */
    public void activate();

    public void setWorldTransform(Matrix4 worldTransform);


    static abstract class Adapter implements RigidBody {
        @Override public void applyImpulse(float x, float y, float z) {}
        @Override public void applyForce(float x, float y, float z) {}
        @Override public void setPosition(float x, float y, float z) {}
        @Override public void setPhysicsMaterialDescriptor(PhysicsMaterialDescriptor physicsMaterialDescriptor) {}
        @Override public void setWorldMotionListener(WorldMotionListener worldMotionListener) {}
        /**
         * Vector3.Zero is a shared constant; callers must not modify the returned vector.
         */
        @Override public Vector3 getLinearVelocity() { return Vector3.Zero; }
        @Override public Vector3 getAngularVelocity() { return Vector3.Zero; }
        @Override public void setAngularVelocity(float x, float y, float z) {}
        @Override public void setLinearVelocity(float x, float y, float z) {}
        /**
         * Null rather than WorldMotionListener.EMPTY; ModelRigidBody checks for null before
         * chaining.
         */
        @Override public WorldMotionListener getWorldMotionListener() { return null; }
        @Override public void activate() {}
        @Override public void setWorldTransform(Matrix4 worldTransform) {}
        @Override public void dispose() {}
    }
}
