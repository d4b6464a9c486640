/*
 * Contract for a pluggable physics engine that is advanced through process and is also renderable
 * and disposable. Adapter gives do-nothing defaults: it reports disabled, non-debug, zero speed
 * factor and internal time, and an "unknown" version. NO_OP is a shared Adapter for callers that
 * need some handler but no simulation.
 */
package vax.physics;

import com.badlogic.gdx.utils.Disposable;

import vax.util.Renderable;

public interface PhysicsHandler extends Renderable, Disposable {
    /**
     * Standard gravitational acceleration in m/s², negative so that gravity points along the
     * negative axis.
     */
    float EARTH_G = -9.81f;
    PhysicsHandler NO_OP = new Adapter() {};


    public void process(float delta);

    public boolean isEnabled();
    public void setEnabled(boolean enabled);

    public boolean isDebug();
    public void setDebug(boolean debug);

    public void setSpeedFactor(float speedFactor);
    public float getSpeedFactor();

    public float getInternalTime();
    public void resetInternalTime();

    public String getVersion();

    public void setGravityFactor(float gravityFactor);

    public static abstract class Adapter implements PhysicsHandler {
        @Override public void process(float delta) {}

        @Override public boolean isEnabled() { return false; }
        @Override public void setEnabled(boolean enabled) {}
        @Override public boolean isDebug() { return false; }
        @Override public void setDebug(boolean physicsDebug) {}
        @Override public void setSpeedFactor(float f) {}
        /**
         * Reports 0 instead of a neutral 1, so anything that scales time by this factor stands
         * still.
         */
        @Override public float getSpeedFactor() { return 0f; }
        @Override public float getInternalTime() { return 0f; }
        @Override public void resetInternalTime() {}
        @Override public String getVersion() { return "unknown"; }
        @Override public void setGravityFactor(float gravityFactor) {}


        @Override
        public void render() {
        }

        @Override
        public void dispose() {
        }
    }
}
