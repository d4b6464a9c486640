/*
 * Stores a camera's position, look-at point, a separate up vector and tracking options, and
 * derives direction and up from them in calc(). Direction and up are valid only after calc() has
 * run, and setLookAt does not update them, so calc() must run again after the look-at point or
 * position changes. The constructors keep the given vectors by reference, except the position-only
 * one, which copies the position.
 */
package vax.engine3d;

import com.badlogic.gdx.math.Vector3;

/**
 * Camera position/coordinates settings (no projection).
 */
public class CameraPositionSettings implements Transform.CameraView, Transform.LookAt
{
    private Vector3 position;
    private Vector3 lookAt;

    // up orthogonal vector (one that's not being modified
    // with direction vector coordinates, which in turn
    // allows for re-normalization at any time)
    //
    private Vector3 upOrtho;

    private boolean tracking;
    private float trackingSpeedFactor;

    // ===========================================================
    //
    // This is stored internally and filled/recreated by calc()
    //
    private final transient Vector3 direction = new Vector3();
    private final transient Vector3 up = new Vector3();

    // ===========================================================

    public CameraPositionSettings()
    {

    }

    public CameraPositionSettings(Vector3 position, Vector3 lookAt,
            Vector3 upOrtho, boolean tracking, float trackingSpeedFactor)
    {
        this.position = position;
        this.lookAt = lookAt;
        this.upOrtho = upOrtho;
        this.tracking = tracking;
        this.trackingSpeedFactor = trackingSpeedFactor;
    }

    public CameraPositionSettings(Vector3 position)
    {
        // Defaults are a look-at point at the origin, up along +y, and tracking off with a speed
        // factor of 0.
        this(new Vector3(position), new Vector3(), new Vector3(0, 1, 0), false, 0);
    }

    // ===========================================================

    /**
     * Calculates/updates the internal direction and up vectors
     * from position, look-at point and orthogonal up vector.
     */
    public void calc()
    {
        // Direction is the unit vector from position to look-at. If both points coincide, nor()
        // leaves the vector at zero length.
        direction.set(this.lookAt).sub(this.position).nor();

        // Up starts from a copy of upOrtho, so normalizeUp can adjust it against the new direction
        // without changing the stored vector. This is why calc() can be repeated at any time.
        up.set(this.upOrtho);
        Transform.normalizeUp(this);
    }

    // ===========================================================

    public boolean isTracking()
    {
        return tracking;
    }

    public float getTrackingSpeedFactor()
    {
        return trackingSpeedFactor;
    }

    // ===========================================================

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

    @Override
    public Vector3 getLookAt()
    {
        return lookAt;
    }

    public Vector3 getUpOrtho()
    {
        return upOrtho;
    }

    // ===========================================================

    @Override
    public void setLookAt(Vector3 v)
    {
        setLookAt(v.x, v.y, v.z);
    }

    @Override
    public void setLookAt(float x, float y, float z)
    {
        lookAt.set(x, y, z);
    }
}
