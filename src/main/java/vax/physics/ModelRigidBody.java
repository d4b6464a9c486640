/*
 * Binds a renderable model to a physics body so that the model follows the simulation.
 * setRigidBodyInternal wraps the body's motion listener: on each motion callback it copies the
 * world transform into the model instance, chains to the listener the body had before, and then
 * notifies this object's own listener. The RigidBody methods mostly delegate to the wrapped body.
 * Constructors that take no body leave it null, so those methods need setRigidBody to run first.
 */
package vax.physics;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import vax.engine3d.ManagedModel;
import vax.engine3d.ModelManager;
import vax.engine3d.ShadowFlags;

public class ModelRigidBody extends ManagedModel implements RigidBody, Disposable {
    /**
     * Holds the body that currently drives the model. It is null until a body-taking constructor
     * or setRigidBody sets it.
     */
    private RigidBody rigidBody;

    /**
     * Starts as EMPTY so that the motion wrapper can call it without a null check.
     */
    private WorldMotionListener worldMotionListener = WorldMotionListener.EMPTY;

    public ModelRigidBody(Model model) {
        super(model);
    }

    public ModelRigidBody(Model model, ModelManager modelManager) {
        super(model, modelManager);
    }

    public ModelRigidBody(Model model, ModelManager modelManager, ShadowFlags shadowFlags) {
        super(model, modelManager, shadowFlags);
    }

    public ModelRigidBody(Model model, ModelManager modelManager, RigidBody rigidBody) {
        super(model, modelManager);
        setRigidBodyInternal(rigidBody);
    }

    public ModelRigidBody(Model model, ModelManager modelManager, RigidBody rigidBody, ShadowFlags shadowFlags) {
        super(model, modelManager, shadowFlags);
        setRigidBodyInternal(rigidBody);
    }

    public ModelRigidBody(Model model, RigidBody rigidBody) {
        super(model);
        setRigidBodyInternal(rigidBody);
    }


    private void setRigidBodyInternal(RigidBody rigidBody) {
        this.rigidBody = rigidBody;

        // Captured before the wrapper replaces it, so whatever the body already reported to still
        // receives every motion.
        final WorldMotionListener oldWML = rigidBody.getWorldMotionListener();
        rigidBody.setWorldMotionListener(new WorldMotionListener() {
            @Override
            public void onMotion(Matrix4 worldTransform) {
                // A body replaced by a later setRigidBody no longer moves the model or fires its
                // listener.
                final boolean current = ModelRigidBody.this.rigidBody == rigidBody;
                if(current) {
                    // Copies the matrix into the model's own transform rather than sharing the
                    // physics matrix.
                    getModelInstance().transform.set(worldTransform);
                }

                // The previous listener is called even for a replaced body, so chaining survives a
                // later setRigidBody.
                if(oldWML != null) {
                    oldWML.onMotion(worldTransform);
                }

                if(current) {
                    worldMotionListener.onMotion(worldTransform);
                }
            }
        });
    }


    public final void applyImpulse(Vector3 impulse) {
        // Convenience overload that unpacks the vector and goes through the overridable float
        // version.
        applyImpulse(impulse.x, impulse.y, impulse.z);
    }

    @Override
    public void applyImpulse(float x, float y, float z) {
        rigidBody.applyImpulse(x, y, z);
    }

    @Override
    public void setPosition(float x, float y, float z) {
        // Moves the model at once, because the body will report its new transform only on a later
        // motion callback.
        super.setPosition(x, y, z);
        rigidBody.setPosition(x, y, z);
        // Wakes the body so that a body asleep at the old spot resumes simulation from the new
        // position.
        rigidBody.activate();
    }

    public void setRigidBody(RigidBody rigidBody) {
        // Each call installs another wrapper. The old body keeps its wrapper, but that wrapper
        // stops updating this model because its identity check no longer matches.
        setRigidBodyInternal(rigidBody);
    }

    public RigidBody getRigidBody() {
        return rigidBody;
    }

    @Override
    public void setPhysicsMaterialDescriptor(PhysicsMaterialDescriptor pmd) {
        rigidBody.setPhysicsMaterialDescriptor(pmd);
    }


    @Override
    public void setWorldMotionListener(WorldMotionListener worldMotionListener) {
        // The listener is stored here, not on the body. The installed wrapper reads this field on
        // every motion, so it can be swapped at any time.
        this.worldMotionListener = worldMotionListener;
    }


    @Override
    public WorldMotionListener getWorldMotionListener() {
        return worldMotionListener;
    }


    /**
     * Returns the linear velocity of this rigid body.
     *
     */
    @Override
    public Vector3 getLinearVelocity() {
        return rigidBody.getLinearVelocity();
    }


    /**
     * Returns the angular velocity of this rigid body.
     *
     */
    @Override
    public Vector3 getAngularVelocity() {
        return rigidBody.getAngularVelocity();
    }


    /**
     * Sets the angular velocity of this rigid body.
     *
     */
    @Override
    public void setAngularVelocity(float x, float y, float z) {
        rigidBody.setAngularVelocity(x, y, z);
    }


    /**
     * Sets the linear velocity of this rigid body.
     *
     */
    @Override
    public void setLinearVelocity(float x, float y, float z) {
        rigidBody.setLinearVelocity(x, y, z);
    }


    /**
     * Wakes this rigid body.
     *
     */
    @Override
    public void activate() {
        rigidBody.activate();
    }


    @Override
    public void setWorldTransform(Matrix4 worldTransform) {
        // Only the body is changed here; the model instance is not touched by this call.
        rigidBody.setWorldTransform(worldTransform);
    }


    /**
     * Applies a force to the center of mass of this rigid body. This will have effect only if the mass of the body is
     * not zero.
     *
     */
    @Override
    public void applyForce(float x, float y, float z) {
        rigidBody.applyForce(x, y, z);
    }


    @Override
    public void dispose() {
        // Disposes the body before the superclass releases the model's resources.
        rigidBody.dispose();
        super.dispose();
    }


}
