/*
 * Maps each selectable physics engine to its handler class. createHandler builds a new handler
 * reflectively, and the lookups go from a handler or its class back to its constant.
 */
package vax.physics;

import vax.physics.bullet.BulletHandler;
import vax.sys.MainLogger;
import vax.util.MiscUtils;

public enum PhysicsEngineEnum {
    BULLET(BulletHandler.class),
    NONE  (NoPhysicsHandler.class),
    ;

    private final Class<? extends PhysicsHandler> physicsHandler;

    private PhysicsEngineEnum(Class<? extends PhysicsHandler> physicsHandler) {
        this.physicsHandler = physicsHandler;
    }


    public PhysicsHandler createHandler() {
        try {
            // This needs an accessible no-argument constructor. If instantiation fails, the error
            // is logged and null is returned.
            return physicsHandler.newInstance();
        }
        catch(InstantiationException ex) {
            MainLogger.exception(ex);
        }
        catch(IllegalAccessException ex) {
            MainLogger.exception(ex);
        }
        return null;
    }


    public static PhysicsEngineEnum fromPhysicsHandler(PhysicsHandler physicsHandler) {
        return fromClass(physicsHandler.getClass());
    }

    public static PhysicsEngineEnum fromClass(Class<? extends PhysicsHandler> physicsHandler) {
        for(PhysicsEngineEnum pee: values()) {
            // Matches only the exact class, so a subclass, or the anonymous PhysicsHandler.NO_OP,
            // falls through and throws.
            if(pee.physicsHandler == physicsHandler) {
                return pee;
            }
        }
        throw new IllegalArgumentException("unknown engine (PhysicsHandler) class '" + MiscUtils.getSimpleName(physicsHandler) + "'");
    }
}
