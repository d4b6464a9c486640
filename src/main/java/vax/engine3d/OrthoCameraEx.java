package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import vax.math.VectorUtils;

/**
 * Extension of the orthographic projection class, based on the libGDX {@link OrthographicCamera} class.
 * 
 * Note that near and far behave slightly different: near defaults to 0 and far is intuitive (like in the perspective camera).
 */
public class OrthoCameraEx extends CameraEx {

    private final Vector3 tmp = new Vector3();

    /**
     * the zoom of the camera
     */
    private float zoom = 1;

    /**
     * Decides the sign of the depth range passed to the projection in update().
     */
    private boolean invertZ = true;

    /**
     * Constructs a new OrthoCameraEx, Before using this you must set the viewport with a call to {@link #viewportWidth},
     * @link #viewportHeight and {@link #update()}.
     * 
     * The default near plane is 0;
     */
    public OrthoCameraEx() {
        // Only near is set here; far keeps the value from CameraEx.
        this.near = 0;
    }

    /**
     * Constructs a new OrthoCameraEx with the the given viewport size and y-down set to false. Set the position to
     * {@link #viewportWidth}/2, {@link #viewportHeight}/2 if you want the origin to be in the middle of the screen.
     * 
     * The default near plane is 0.0f
     * 
     * @param viewportWidth
     * @param viewportHeight
     */
    public OrthoCameraEx(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.near = 0;
        update(true);
    }

    public OrthoCameraEx(float viewportWidth, float viewportHeight, float near, float far, boolean invertZ) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.near = near;
        this.far = far;
        this.invertZ = invertZ;
        update(true);
    }

    public OrthoCameraEx(float viewportWidth, float viewportHeight, boolean invertZ) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.near = 0;
        this.invertZ = invertZ;
        update(true);
    }

    /**
     * Calls {@link OrthoCameraEx#update(boolean)} with updateFrustum set to true.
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
    public final void update(boolean updateFrustum) {
        // For example, near 0 and far 100 give -100 with invertZ and 100 without. Zoom does not
        // enter the projection here.
        float projectionFar = invertZ ? near - far : far - near;
        VectorUtils.setToCameraOrtho(projection, viewportWidth, viewportHeight, projectionFar);
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection).mul(view);
        if (updateFrustum) {
            // The inverse is computed only when the frustum is needed.
            invProjectionView.set(combined).inv();
            frustum.update(invProjectionView);
        }
    }

    public boolean isInvertZ() {
        return invertZ;
    }

    public void setInvertZ(boolean invertZ) {
        this.invertZ = invertZ;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Does not update the camera. Zoom only affects the position in setToOrtho().
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Sets the camera to be y-down or y-up, using a viewport fitting the screen resolution.
     * 
     * @param yDown
     *            whether y should be down.
     */
    public void setToOrtho(boolean yDown) {
        setToOrtho(yDown, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Sets the camera to orthographic using the given viewport size.
     * 
     * @param yDown
     *            whether y should be down.
     */
    public void setToOrtho(boolean yDown, float viewportWidth, float viewportHeight) {
        // y-down looks along +z with up (0,-1,0); y-up looks along -z with up (0,1,0).
        if (yDown) {
            up.set(0, -1, 0);
            this.direction.set(0, 0, 1);
        } else {
            up.set(0, 1, 0);
            this.direction.set(0, 0, -1);
        }
        // Centers the view. For example, an 800x600 viewport with zoom 1 gives (400, 300, 0).
        position.set(zoom * viewportWidth / 2.0f, zoom * viewportHeight / 2.0f, 0);
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        update();
    }

}
