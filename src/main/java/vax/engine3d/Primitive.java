/*
 * Plain data holders for debug geometry: points, two-point lines and polylines, each with a
 * position, colour, visibility flag and an optional size or width left null to mean the drawing
 * code's default. A polyline is a linked list of points whose add(Vector3) wraps each position in
 * a visible point of the list's default colour.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import java.util.LinkedList;

import vax.math.VectorUtils;

public class Primitive
{
	private Primitive()
	{
		// Only a namespace for the nested types; the private constructor throws, so it cannot be
		// instantiated.
		throw new UnsupportedOperationException();
	}

	public static class Polyline extends LinkedList<Point>
	{
		public Float width;
		public boolean visible;
		public Color defaultColor;

		public Polyline()
		{
			this(Color.BLACK, true);
		}

		public Polyline(Color defaultColor)
		{
			this(defaultColor, true);
		}

		public Polyline(Color defaultColor, boolean visible)
		{
			this.visible = visible;
			this.defaultColor = defaultColor;
		}

		public void add(Vector3 p)
		{
			add(new Point(p, defaultColor, true));
		}
	}

	public static class Line
	{
		public Float width;
		public Vector3 p1, p2;
		public Color color1, color2;
		public boolean visible;
		
		public Line()
		{
			this(new Vector3(), new Vector3(), Color.BLACK, Color.BLACK, true);
		}

		public Line(Vector3 p1, Vector3 p2)
		{
			this(p1, p2, Color.BLACK, Color.BLACK, true);
		}

		public Line(Vector3 p1, Vector3 p2, Color color1, Color color2, boolean visible)
		{
			this.p1 = p1;
			this.p2 = p2;
			this.color1 = color1;
			this.color2 = color2;
			this.visible = visible;
		}

		public Vector3 getDisplacement()
		{
			return VectorUtils.getDisplacement(p1, p2);
		}
	}

	public static class Point
	{
		public Float size;
		/**
		 * Holds the given vector itself, so moving that vector moves the point.
		 */
		public Vector3 p;
		public Color color;
		public boolean visible;

		public Point()
		{
			this(new Vector3(), Color.BLACK, true);
		}

		public Point(Vector3 p)
		{
			this(p, Color.BLACK, true);
		}

		public Point(Vector3 p, Color color, boolean visible)
		{
			this.p = p;
			this.color = color;
			this.visible = visible;
		}
	}
}
