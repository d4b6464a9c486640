package vax.engine3d;

import com.badlogic.gdx.math.Vector3;

import vax.math.VectorUtils;

/** Utils related to all kinds of transformation (translate, rotate, scale, stretch, etc.) of GDX objects. */
public class Transform {
	public interface CameraView {
		/** @return A {@link Vector3} that stores the position of this. */
		Vector3 getPosition();
		
		/** @return A {@link Vector3} that stores the direction the thing is facing. */
		Vector3 getDirection();
		
		/** @return A {@link Vector3} which specifies the up vector. */
		Vector3 getUp();
	}
	
	public interface LookAt {
		/** @return A {@link Vector3} that stores the look-at point. */
		Vector3 getLookAt();
		
		void setLookAt(float x, float y, float z);
		
		void setLookAt(Vector3 point);
	}
	
	public interface Rotate {
		/** @return A {@link Vector3} that stores the rotation axis. */
		Vector3 getRotationAxis();
		
		float getAngle();
		
		void setRotationAxis(Vector3 rotationAxis);
		
		void setAngle(float angle);
	}
	
	public static void set(CameraView src, CameraView dest) {
		Vector3 srcV = src.getPosition();
		// A null src vector leaves the matching dest vector unchanged. The dest getters must not
		// return null.
		if (srcV != null) dest.getPosition().set(srcV);
		
		srcV = src.getDirection();
		if (srcV != null) dest.getDirection().set(srcV);
		
		srcV = src.getUp();
		if (srcV != null) dest.getUp().set(srcV);
	}
	
	public static float[] getPositionDirectionUp(CameraView src, float[] dest) {
		// Layout: position at 0..2, direction at 3..5 and up at 6..8, so dest needs at least 9
		// elements.
		VectorUtils.setFloatArray(dest, src.getPosition(), 0);
		VectorUtils.setFloatArray(dest, src.getDirection(), 3);
		VectorUtils.setFloatArray(dest, src.getUp(), 6);
		return dest;
	}
	
	/** Makes the up vector perpendicular to the direction and normalizes it. */
	public static void normalizeUp(CameraView tcv) {
		Vector3 dir = tcv.getDirection();
		Vector3 up = tcv.getUp();
		Vector3 tmp = VectorUtils.tempVector3.obtain();
		
		// up = normalize((dir x up) x dir), which is the part of up perpendicular to dir. Example:
		// dir (0,0,-1) with up (0,1,1) gives (1,0,0), then (0,1,0). If up is parallel to dir, the
		// cross product is zero and up becomes zero.
		up.set(tmp.set(dir).crs(up).crs(dir).nor());
		
		VectorUtils.tempVector3.release(tmp);
	}
	
	public static void setPositionDirectionUp(CameraView dest, float[] src) {
		// Same layout as getPositionDirectionUp, so src needs at least 9 elements.
		dest.getPosition().set(src[0], src[1], src[2]);
		dest.getDirection().set(src[3], src[4], src[5]);
		dest.getUp().set(src[6], src[7], src[8]);
	}
	

	

	private Transform() {
		// Static utilities only; this throws even if the constructor is invoked reflectively.
		throw new UnsupportedOperationException();
	}
}
