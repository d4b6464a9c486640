/*
 * Camera base that adds a remembered look-at point and an absolute rotation angle to the libGDX
 * Camera vectors. setLookAt stores the point and aims the camera at it. setAngle rotates about the
 * current axis by the difference from the last stored angle. The getters expose the camera's own
 * position, direction and up vectors so Transform helpers can work on them.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

/**
 * Extended camera which keeps track of its look-at point and of its
 * rotation angle around a rotation axis.
 */
public abstract class CameraEx extends Camera implements Transform.LookAt, Transform.Rotate, Transform.CameraView
{
    private float angle;
    private final Vector3 lookAt = new Vector3();
    private final Vector3 rotationAxis = new Vector3(0, 1, 0);

    // ===========================================================

    @Override
    public Vector3 getLookAt()
    {
        // This returns the stored vector itself. Changing it does not re-aim the camera; only
        // setLookAt does.
        return lookAt;
    }

    @Override
    public void setLookAt(Vector3 v)
    {
        setLookAt(v.x, v.y, v.z);
    }

    @Override
    public void setLookAt(float x, float y, float z)
    {
        lookAt.set(x, y, z);
        lookAt(x, y, z);
    }

    // ===========================================================

    @Override
    public float getAngle()
    {
        return angle;
    }

    @Override
    public void setAngle(float angle)
    {
        // The rotation is a delta, so going from 30 to 45 rotates by 15 and repeating the same
        // value does nothing. Rotations made through other calls are not counted in the stored
        // angle.
        rotate(rotationAxis, angle - this.angle);
        this.angle = angle;
    }

    @Override
    public Vector3 getRotationAxis()
    {
        return rotationAxis;
    }

    @Override
    public void setRotationAxis(Vector3 rotationAxis)
    {
        this.rotationAxis.set(rotationAxis);
    }

    // ===========================================================

    @Override
    public void normalizeUp()
    {
        Transform.normalizeUp(this);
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
}
