/*
 * Physics handler for a disabled engine: it keeps every adapter no-op and logs once when
 * constructed.
 */
package vax.physics;

import vax.sys.MainLogger;

public class NoPhysicsHandler extends PhysicsHandler.Adapter {
    public NoPhysicsHandler() {
        MainLogger.info("physics disabled.");
    }
}
