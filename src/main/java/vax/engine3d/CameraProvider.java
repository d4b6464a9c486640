package vax.engine3d;

import com.badlogic.gdx.graphics.Camera;

/**
 * Engine3D returns whatever setCamera last stored, so callers should ask again rather than keep
 * the result.
 */
public interface CameraProvider
{
    /**
     * @return camera currently used for projection etc.
     */
    Camera getCamera();
}
