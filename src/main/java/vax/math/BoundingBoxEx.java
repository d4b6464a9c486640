/*
 * Mutable axis-aligned 3D box that stores min and max corners along with a cached center and
 * dimensions. Every set call recomputes center and dim from min and max, and most other mutators
 * route through set so the four vectors stay consistent. Most mutators return this for chaining.
 * Transforming a box means transforming its eight corners and re-extending from an inverted
 * ("infinite") start. A static scratch vector shared by all instances holds each transformed
 * corner.
 */
package vax.math;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.List;

public class BoundingBoxEx {

	/**
	 * Stops at the first box containing v; an empty iterable yields false.
	 */
	public static boolean isInAny(final Iterable<BoundingBoxEx> bbs, final Vector3 v) {
		for (BoundingBoxEx bb : bbs) {
			if (bb.contains(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shared public instance for callers wanting a scratch box; any user may overwrite its
	 * contents.
	 */
	public static final BoundingBoxEx temp = new BoundingBoxEx();
	/**
	 * Scratch corner used by the transform-based extend and by multiply; it is overwritten on
	 * every corner.
	 */
	private static final Vector3 tmpVector = new Vector3();

	private final Vector3 min = new Vector3();
	private final Vector3 max = new Vector3();
	/**
	 * Derived from min and max; kept in sync by set, translate and grow.
	 */
	private final Vector3 center = new Vector3();
	private final Vector3 dim = new Vector3();

	public BoundingBoxEx() {
	}

	public BoundingBoxEx(final BoundingBoxEx bounds) {
		set(bounds);
	}

	/**
	 * Copies all four vectors straight from the libGDX box instead of recomputing them.
	 */
	public BoundingBoxEx(final BoundingBox boundingBox) {
		boundingBox.getMin(min);
		boundingBox.getMax(max);
		boundingBox.getCenter(center);
		boundingBox.getDimensions(dim);
	}

	public BoundingBoxEx(final Vector3 minimum, final Vector3 maximum) {
		set(minimum, maximum);
	}

	public BoundingBoxEx copy() {
		return new BoundingBoxEx(this);
	}

	public Vector3 getCenter(final Vector3 out) {
		return out.set(center);
	}

	public float getCenterX() {
		return center.x;
	}

	public float getCenterY() {
		return center.y;
	}

	public float getCenterZ() {
		return center.z;
	}

	public Vector3 getDimensions(final Vector3 out) {
		return out.set(dim);
	}

	public float getDimensionX() {
		return dim.x;
	}

	public float getDimensionY() {
		return dim.y;
	}

	public float getDimensionZ() {
		return dim.z;
	}

	public float getWidth() {
		return dim.x;
	}

	public float getHeight() {
		return dim.y;
	}

	public float getDepth() {
		return dim.z;
	}

	public Vector3 getMin(final Vector3 out) {
		return out.set(min);
	}

	public Vector3 getMax(final Vector3 out) {
		return out.set(max);
	}

	public BoundingBoxEx set(final BoundingBoxEx bounds) {
		min.set(bounds.min);
		max.set(bounds.max);
		center.set(bounds.center);
		dim.set(bounds.dim);
		return this;
	}

	/**
	 * Sorts each axis independently, so swapped corners are accepted. For example, minimum (2,0,0)
	 * and maximum (0,1,1) give min (0,0,0), max (2,1,1), center (1,0.5,0.5) and dim (2,1,1).
	 */
	public BoundingBoxEx set(final Vector3 minimum, final Vector3 maximum) {
		min.set(minimum.x < maximum.x ? minimum.x : maximum.x, minimum.y < maximum.y ? minimum.y : maximum.y,
			minimum.z < maximum.z ? minimum.z : maximum.z);
		max.set(minimum.x > maximum.x ? minimum.x : maximum.x, minimum.y > maximum.y ? minimum.y : maximum.y,
			minimum.z > maximum.z ? minimum.z : maximum.z);
		center.set(min).add(max).scl(.5f);
		dim.set(max).sub(min);
		return this;
	}

	/**
	 * Starts inverted so the first point becomes both min and max. An empty array leaves min at
	 * +infinity and max at -infinity, which isValid reports as false.
	 */
	public BoundingBoxEx set(final Vector3[] points) {
		infinity();
		for (final Vector3 point : points) {
			extend(point);
		}
		return this;
	}

	public BoundingBoxEx set(final List<Vector3> points) {
		infinity();
		for (final Vector3 point : points) {
			extend(point);
		}
		return this;
	}

	/**
	 * Inverted bounds make any following extend adopt the point outright. Center and dim are
	 * zeroed, not computed from the infinities.
	 */
	public BoundingBoxEx infinity() {
		min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
		center.set(0, 0, 0);
		dim.set(0, 0, 0);
		return this;
	}

	/**
	 * Zeroes the fields in place and passes them back into set, leaving a degenerate point box at
	 * the origin.
	 */
	public BoundingBoxEx clear() {
		return set(min.set(0, 0, 0), max.set(0, 0, 0));
	}

	/**
	 * Strict comparisons, so a point box or a box flat on any axis counts as invalid.
	 */
	public boolean isValid() {
		return min.x < max.x && min.y < max.y && min.z < max.z;
	}

	/**
	 * Updates the field vectors in place, then passes those same vectors to set. Since they are
	 * already ordered, set only recomputes center and dim.
	 */
	public BoundingBoxEx extend(final Vector3 point) {
		return set(min.set(Math.min(min.x, point.x), Math.min(min.y, point.y), Math.min(min.z, point.z)), max.set(
			Math.max(max.x, point.x), Math.max(max.y, point.y), Math.max(max.z, point.z)));
	}

	public BoundingBoxEx extend(final BoundingBoxEx bounds) {
		return set(min.set(Math.min(min.x, bounds.min.x), Math.min(min.y, bounds.min.y), Math.min(min.z, bounds.min.z)),
			max.set(Math.max(max.x, bounds.max.x), Math.max(max.y, bounds.max.y), Math.max(max.z, bounds.max.z)));
	}

	/**
	 * Transforms all eight corners of bounds and grows this box around each one. Under rotation
	 * the result encloses the transformed box but may be larger than a tight fit.
	 */
	public BoundingBoxEx extend(final BoundingBoxEx bounds, final Matrix4 transform) {
		extend(tmpVector.set(bounds.min.x, bounds.min.y, bounds.min.z).mul(transform));
		extend(tmpVector.set(bounds.min.x, bounds.min.y, bounds.max.z).mul(transform));
		extend(tmpVector.set(bounds.min.x, bounds.max.y, bounds.min.z).mul(transform));
		extend(tmpVector.set(bounds.min.x, bounds.max.y, bounds.max.z).mul(transform));
		extend(tmpVector.set(bounds.max.x, bounds.min.y, bounds.min.z).mul(transform));
		extend(tmpVector.set(bounds.max.x, bounds.min.y, bounds.max.z).mul(transform));
		extend(tmpVector.set(bounds.max.x, bounds.max.y, bounds.min.z).mul(transform));
		extend(tmpVector.set(bounds.max.x, bounds.max.y, bounds.max.z).mul(transform));
		return this;
	}

	public BoundingBoxEx extend(final float x, final float y, final float z) {
		return set(min.set(Math.min(min.x, x), Math.min(min.y, y), Math.min(min.z, z)), max.set(Math.max(max.x, x),
			Math.max(max.y, y), Math.max(max.z, z)));
	}

	/**
	 * Corners are saved before infinity wipes min and max. The box is then rebuilt from the eight
	 * transformed corners.
	 */
	public BoundingBoxEx multiply(final Matrix4 transform) {
		final float x0 = min.x, y0 = min.y, z0 = min.z;
		final float x1 = max.x, y1 = max.y, z1 = max.z;
		infinity();
		extend(tmpVector.set(x0, y0, z0).mul(transform));
		extend(tmpVector.set(x0, y0, z1).mul(transform));
		extend(tmpVector.set(x0, y1, z0).mul(transform));
		extend(tmpVector.set(x0, y1, z1).mul(transform));
		extend(tmpVector.set(x1, y0, z0).mul(transform));
		extend(tmpVector.set(x1, y0, z1).mul(transform));
		extend(tmpVector.set(x1, y1, z0).mul(transform));
		extend(tmpVector.set(x1, y1, z1).mul(transform));
		return this;
	}

	public boolean contains(final BoundingBoxEx b) {
		// An invalid box (flat, point-sized or reset) reports that it contains any box.
		return !isValid() ||
			 (min.x <= b.min.x && min.y <= b.min.y && min.z <= b.min.z && max.x >= b.max.x && max.y >= b.max.y && max.z >= b.max.z);
	}

	/**
	 * Inclusive on every face, so points on the surface count as inside.
	 */
	public boolean contains(final Vector3 v) {
		return min.x <= v.x && max.x >= v.x && min.y <= v.y && max.y >= v.y && min.z <= v.z && max.z >= v.z;
	}

	/**
	 * Exclusive bounds, unlike contains: a point exactly on the min or max face is outside.
	 */
	public boolean containsX(final Vector3 v) {
		return v.x > min.x && v.x < max.x;
	}

	public boolean containsY(final Vector3 v) {
		return v.y > min.y && v.y < max.y;
	}

	public boolean containsZ(final Vector3 v) {
		return v.z > min.z && v.z < max.z;
	}

	/**
	 * Only this box is checked for validity. On each axis, the gap between centers must not exceed
	 * half the summed sizes. For example, x centers 0 and 3 with widths 2 and 4 give lx 3 and sumx
	 * 3, which counts as overlapping because touching boxes intersect.
	 */
	public boolean intersects(final BoundingBoxEx b) {
		if (!isValid()) {
			return false;
		}
		float lx = Math.abs(center.x - b.center.x);
		float sumx = (dim.x + b.dim.x) / 2.0f;
		float ly = Math.abs(center.y - b.center.y);
		float sumy = (dim.y + b.dim.y) / 2.0f;
		float lz = Math.abs(center.z - b.center.z);
		float sumz = (dim.z + b.dim.z) / 2.0f;
		return lx <= sumx && ly <= sumy && lz <= sumz;
	}

	public BoundingBoxEx translate(final Vector3 v) {
		return translate(v.x, v.y, v.z);
	}

	/**
	 * Shifts min, max and center; dim is unchanged because size is preserved.
	 */
	public BoundingBoxEx translate(final float x, final float y, final float z) {
		max.add(x, y, z);
		min.add(x, y, z);
		center.add(x, y, z);
		return this;
	}

	public BoundingBoxEx grow(final float length) {
		return grow(length, length, length);
	}

	/**
	 * Pushes each face outward by the given amount, so dim grows by twice that and center stays
	 * put. Negative values shrink the box, and min and max are not re-sorted here.
	 */
	public BoundingBoxEx grow(final float x, final float y, final float z) {
		min.sub(x, y, z);
		max.add(x, y, z);
		dim.add(2.0f * x, 2.0f * y, 2.0f * z);
		return this;
	}

	public BoundingBoxEx grow(final Vector3 v) {
		return grow(v.x, v.y, v.z);
	}

	@Override
	public String toString() {
		return "[" + min + "|" + max + "]";
	}

}
