/*
 * Callback that receives a body's world transform when the body moves. EMPTY silently ignores
 * every notification.
 */
package vax.physics;

import com.badlogic.gdx.math.Matrix4;

public interface WorldMotionListener {
    final WorldMotionListener EMPTY = new WorldMotionListener() {
        @Override public void onMotion(Matrix4 worldTransform) {}
    };
    
    public void onMotion(Matrix4 worldTransform);
}
