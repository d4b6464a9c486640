/*
 * Creates rigid bodies that match whichever physics handler the application currently has. A
 * Bullet handler gets a new body in its dynamics world, the disabled-physics handler gets the
 * shared do-nothing body, and any other handler type throws. Callers can therefore build bodies
 * without checking which engine is active.
 */
package vax.physics;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;

import vax.app.VaxApp;
import vax.libgdx.GdxArrayList;
import vax.physics.bullet.BulletHandler;
import vax.physics.bullet.BulletRigidBody;
import vax.util.MiscUtils;

public class RigidBodyFactory {

    private RigidBodyFactory() {
        throw new UnsupportedOperationException();
    }

    public static RigidBody createStaticBody(GdxArrayList<? extends MeshPart> meshParts) {
        PhysicsHandler ph = VaxApp.getPhysicsHandler();
        RigidBody body;

        // These are instanceof checks, so a subclass of either handler is accepted.
        // PhysicsHandler.NO_OP matches neither check and throws.
        if(ph instanceof BulletHandler) {
            body = new BulletRigidBody(((BulletHandler)ph).getDynamicsWorld(), meshParts);
        }
        else if(ph instanceof NoPhysicsHandler) {
            // Every caller receives the same NO_OP instance; its setters ignore their input and
            // its getters return zero vectors.
            body = RigidBody.NO_OP;
        }
        else {
            throw new UnknownEngineException(ph);
        }

        return body;
    }

    public static RigidBody createSphere(float mass, float radius, Matrix4 worldTransform) {
        PhysicsHandler ph = VaxApp.getPhysicsHandler();
        RigidBody body;

        if(ph instanceof BulletHandler) {
            // Each call creates a fresh sphere shape of the given radius for the new body.
            body = new BulletRigidBody(
                ((BulletHandler)ph).getDynamicsWorld(),
                mass,
                new btSphereShape(radius),
                worldTransform
            );
        }
        else if(ph instanceof NoPhysicsHandler) {
            body = RigidBody.NO_OP;
        }
        else {
            throw new UnknownEngineException(ph);
        }

        return body;
    }


    /**
     * Extends IllegalStateException, so it is unchecked and callers are not required to catch it.
     */
    private static class UnknownEngineException extends IllegalStateException {
        private UnknownEngineException(PhysicsHandler ph) {
            super("unknown physics engine type '" + MiscUtils.getClassSimpleName(ph) + "'");
        }
    }
}
