/*
 * Top-down orthographic camera looking along -Y with -Z as up. Each update rebuilds the projection
 * from the viewport scaled by zoom, the view from position and direction, their product, and, when
 * asked, the frustum from that product's inverse.
 */
package vax.engine3d;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class OrthoTopCamera extends CameraEx
{
	/**
	 * Scales the visible extent: zoom 2 with width 800 spans x from -800 to 800.
	 */
	public float zoom = 1;
	
	private final Vector3 tmp = new Vector3();
	
	public OrthoTopCamera()
	{
		near = 0;
		direction.set(0, -1, 0);
	    up.set(0, 0, -1);
	}
	
	public OrthoTopCamera(float viewportWidth, float viewportHeight)
	{
		this();
	    this.viewportWidth = viewportWidth;
	    this.viewportHeight = viewportHeight;
	    near = -100;
	    far = 100;
	    update(true);
	}
	
	@Override
	public void update()
	{
		update(true);
	}
	
	@Override
	public final void update(boolean updateFrustum)
	{
		projection.setToOrtho(zoom * -viewportWidth / 2, zoom * (viewportWidth / 2), zoom * -(viewportHeight / 2), zoom * viewportHeight / 2, near, far);
	    view.setToLookAt(position, tmp.set(position).add(direction), up);
	    combined.set(projection);
	    Matrix4.mul(combined.val, view.val);
	    if(updateFrustum)
	    {
	        invProjectionView.set(combined);
	        Matrix4.inv(invProjectionView.val);
	        frustum.update(invProjectionView);
	    }
	}
}
