/*
 * Captures near and far planes, viewport size, field of view, and the position, direction and up
 * vectors, and writes them to libGDX cameras. The private setCameraProjection and setCameraView
 * split the work so callers can update only the projection, only the view, or both. Each public
 * apply method ends with camera.update() so the matrices reflect the new values. The create
 * methods build a fresh PerspectiveCameraEx or OrthoCameraEx and apply everything to it.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;

/**
 * Complete camera projection and view settings.
 */
public class CameraSettings implements Transform.CameraView
{
    // ===========================================================
    //
    // Used for projection matrix update
    //
    private float near;
    private float far;
    private int viewportWidth;      // 0 = auto
    private int viewportHeight;     // 0 = auto

    // ===========================================================
    //
    // Used for view matrix update
    //
    private Vector3 position;
    private Vector3 direction;
    private Vector3 up;

    // Used for projection update
    //
    private float fov;

    // ===========================================================

    public CameraSettings()
    {

    }

    /**
     * The vectors are kept by reference, not copied, so later changes to the source camera show
     * through here. fov is read only from a PerspectiveCameraEx; for any other camera it stays 0.
     */
    public CameraSettings(Camera camera)
    {
        this.near = camera.near;
        this.far = camera.far;
        // Float viewport sizes are truncated, so 800.7 becomes 800. A size below 1 becomes 0 and
        // is therefore treated as auto when applied.
        this.viewportWidth = (int) camera.viewportWidth;
        this.viewportHeight = (int) camera.viewportHeight;
        this.position = camera.position;
        this.direction = camera.direction;
        this.up = camera.up;
        if (camera instanceof PerspectiveCameraEx)
        {
            this.fov = ((PerspectiveCameraEx) camera).fieldOfView;
        }
    }

    public CameraSettings(Vector3 position, Vector3 direction,
            Vector3 up, float near, float far, float fov,
            int viewportWidth, int viewportHeight)
    {
        this.position = position;
        this.direction = direction;
        this.up = up;
        this.near = near;
        this.far = far;
        this.fov = fov;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    // ===========================================================

    public PerspectiveCameraEx createPerspectiveCamera()
    {
        // The argument's static type selects the PerspectiveCameraEx overload, so fov is applied.
        return applyToCamera(new PerspectiveCameraEx());
    }

    public OrthoCameraEx createOrthoCameraEx()
    {
        final OrthoCameraEx oc = new OrthoCameraEx();
        applyToCamera(oc);
        return oc;
    }

    private void setCameraView(Camera camera)
    {
        // set() copies the stored values into the camera's own vectors, so the camera does not
        // share vector objects with this settings object.
        camera.position.set(this.position);
        camera.direction.set(this.direction);
        camera.up.set(this.up);
    }

    private void setCameraProjection(Camera camera)
    {
        // A stored size of 0 takes the current Gdx.graphics size; for example, width 0 on a
        // 1280-pixel-wide window gives viewportWidth 1280. Any other value is used as is.
        final float width = this.viewportWidth == 0 ?
            Gdx.graphics.getWidth() : this.viewportWidth;
        final float height = this.viewportHeight == 0 ?
            Gdx.graphics.getHeight() : this.viewportHeight;

        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.near = this.near;
        camera.far = this.far;
    }

    // ===========================================================

    public Camera applyToCameraView(Camera camera)
    {
        setCameraView(camera);
        camera.update();
        return camera;
    }

    public Camera applyToCameraProjection(Camera camera)
    {
        setCameraProjection(camera);
        camera.update();
        return camera;
    }

    /**
     * fov is assigned after the shared projection values and before update(), so the rebuilt
     * matrix uses it.
     */
    public PerspectiveCameraEx applyToCameraProjection(PerspectiveCameraEx pc)
    {
        setCameraProjection(pc);
        pc.fieldOfView = fov;
        pc.update();
        return pc;
    }

    public Camera applyToCamera(Camera camera)
    {
        setCameraProjection(camera);
        setCameraView(camera);
        camera.update();
        return camera;
    }

    public PerspectiveCameraEx applyToCamera(PerspectiveCameraEx pc)
    {
        setCameraProjection(pc);
        pc.fieldOfView = fov;
        setCameraView(pc);
        pc.update();
        return pc;
    }

    // ===========================================================

    public float getFar()
    {
        return far;
    }

    public float getFov()
    {
        return fov;
    }

    public float getNear()
    {
        return near;
    }

    public int getViewportHeight()
    {
        return viewportHeight;
    }

    public int getViewportWidth()
    {
        return viewportWidth;
    }

    @Override
    public Vector3 getPosition()
    {
        return position;
    }

    @Override
    public Vector3 getDirection()
    {
        return direction;
    }

    @Override
    public Vector3 getUp()
    {
        return up;
    }
}
