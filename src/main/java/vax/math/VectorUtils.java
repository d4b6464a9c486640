package vax.math;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import vax.util.Factory;
import vax.util.TempPool;

/**
 * Vector, raw matrix and projection helpers. The projection maths follows libGDX Camera.
 */
public class VectorUtils {

	/**
	 * Through the origin, normal Z.
	 */
	public static final Plane XY_PLANE = new Plane(Vector3.Z, 0);
	/**
	 * Through the origin, normal Y.
	 */
	public static final Plane XZ_PLANE = new Plane(Vector3.Y, 0);

	public static final TempPool<Vector3> tempVector3 = new TempPool<Vector3>(new Factory<Vector3>() {
		@Override
		public Vector3 produce() {
			return new Vector3();
		}
	});

	public static final TempPool<Float9> tempFloat9 = new TempPool<Float9>(new Factory<Float9>() {
		@Override
		public Float9 produce() {
			return new Float9();
		}
	});

	/**
	 * p2 - p1, as a new vector.
	 */
	public static Vector3 getDisplacement(final Vector3 p1, final Vector3 p2) {
		return new Vector3(p2).sub(p1);
	}

	public static void setFloatArray(final float[] dest, final Vector3 v) {
		setFloatArray(dest, v, 0);
	}

	public static void setFloatArray(final float[] dest, final Vector3 v, final int offset) {
		dest[offset] = v.x;
		dest[offset + 1] = v.y;
		dest[offset + 2] = v.z;
	}

	public static void setTranslation(final float[] m, final float x, final float y, final float z) {
		m[Matrix4.M03] = x;
		m[Matrix4.M13] = y;
		m[Matrix4.M23] = z;
	}

	/**
	 * Writes the diagonal only, which equals the scale only when there is no rotation.
	 */
	public static void setScale(final float[] m, final float x, final float y, final float z) {
		m[Matrix4.M00] = x;
		m[Matrix4.M11] = y;
		m[Matrix4.M22] = z;
	}

	public static void setScale(final float[] m, final float s) {
		setScale(m, s, s, s);
	}

	/**
	 * With invertZ, near and far are negated, so depths near..far in front of the view (positive
	 * z) are visible.
	 */
	public static void setToOrtho(final Matrix4 m, final float left, final float right, final float bottom, final float top,
		final float near, final float far, final boolean invertZ) {
		m.setToOrtho(left, right, bottom, top, invertZ ? -near : near, invertZ ? -far : far);
	}

	/**
	 * Centred on the origin; the depth range runs from 0 to depth, which may be negative.
	 */
	public static void setToCameraOrtho(final Matrix4 projection, final float viewportWidth, final float viewportHeight,
		final float depth) {
		projection.setToOrtho(-viewportWidth / 2, viewportWidth / 2, -viewportHeight / 2, viewportHeight / 2, 0, depth);
	}

	/**
	 * Screen coordinates are y-down over the whole Gdx.graphics area, as in Camera.unproject.
	 */
	private static void unproject(final Vector3 v, final Matrix4 invProjectionView) {
		final float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		v.x = 2 * v.x / w - 1;
		v.y = 2 * (h - v.y) / h - 1;
		v.z = 2 * v.z - 1;
		v.prj(invProjectionView);
	}

	/**
	 * Ray from the near plane through the screen point, as Camera.getPickRay.
	 */
	public static void setToPickRay(final Ray out, final Matrix4 invProjectionView, final float screenX, final float screenY) {
		unproject(out.origin.set(screenX, screenY, 0), invProjectionView);
		unproject(out.direction.set(screenX, screenY, 1), invProjectionView);
		out.direction.sub(out.origin).nor();
	}

	/**
	 * World to viewport coordinates in place, as Camera.project.
	 */
	public static void project(final Vector3 v, final Matrix4 combined, final float viewportX, final float viewportY,
		final float viewportWidth, final float viewportHeight) {
		v.prj(combined);
		v.x = viewportWidth * (v.x + 1) / 2 + viewportX;
		v.y = viewportHeight * (v.y + 1) / 2 + viewportY;
		v.z = (v.z + 1) / 2;
	}

	private VectorUtils() {
		throw new UnsupportedOperationException();
	}
}
