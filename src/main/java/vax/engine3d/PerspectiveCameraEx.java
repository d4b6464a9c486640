package vax.engine3d;

import com.badlogic.gdx.math.Vector3;

/**
 * Extension of the perspective projection class, based on the libGDX {@link PerspectiveCamera} class.
 */
public class PerspectiveCameraEx extends CameraEx {

    private final Vector3 tmp = new Vector3();

    /**
     * the field of view of the height, in degrees
     */
    public float fieldOfView = 67;

    public PerspectiveCameraEx() {
    }

    /**
     * Calls {@link PerspectiveCameraEx#update(boolean)} with updateFrustum set to true.
     */
    @Override
    public void update() {
        update(true);
    }

    /**
     * Recalculates the projection and view matrix of this camera and the {@link Frustum} planes if updateFrustum is true. Use
     * this after you've manipulated any of the attributes of the camera.
     * 
     * @param updateFrustum
     */
    @Override
    public void update(boolean updateFrustum) {
        float aspect = viewportWidth / viewportHeight;
        projection.setToProjection(Math.abs(near), Math.abs(far), fieldOfView, aspect);
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection).mul(view);
        if (updateFrustum) {
            invProjectionView.set(combined).inv();
            frustum.update(invProjectionView);
        }
    }
}
