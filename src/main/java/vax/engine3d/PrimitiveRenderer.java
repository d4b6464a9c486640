/*
 * Draws registered points, lines and polylines as flat coloured quads in one immediate-mode
 * triangle batch per render. Each segment becomes a rectangle around its centre line, spread
 * across the normal, or across the camera direction when the normal is null. Primitives are kept
 * by reference, so field edits show on the next render without re-adding them.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import vax.math.VectorUtils;
import vax.util.Renderable;

public class PrimitiveRenderer implements Renderable, Disposable
{
	public static final float DEFAULT_PRIMITIVE_WIDTH = 1f;
	
	/**
	 * Read once as each renderer is built, so changing it affects only later renderers; each quad
	 * uses six vertices of this capacity.
	 */
	public static int maxVertices = 10000;
	private final ImmediateModeRenderer imr = new ImmediateModeRenderer20(maxVertices, false, true, 0);

	private final HashSet<Primitive.Point> pointSet = new HashSet<Primitive.Point>();
	private final HashSet<Primitive.Line> lineSet = new HashSet<Primitive.Line>();
	// A polyline is a list, equal to any other with the same points and hashed by them, so the
	// set holds each by identity.
	private final Set<Primitive.Polyline> polylineSet = Collections.newSetFromMap(new IdentityHashMap<Primitive.Polyline, Boolean>());

	private Color defaultColor = new Color(0.2f, 0.2f, 0.2f, 0.8f);
	
	private boolean clearDepthBuffer, alphaBlending = true;
	private Vector3 normal = Vector3.Y.cpy(); // draw lines as planar rectangles with this normal
	/**
	 * Half the configured width, used as the offset on each side: width 1 stores 0.5, giving quads
	 * 1 unit across.
	 */
	private float defaultPrimitiveWidth;
	private Camera camera;

	public PrimitiveRenderer(Camera camera, float primitiveWidth)
	{
		this.camera = camera;
		this.defaultPrimitiveWidth = 0.5f * primitiveWidth;
	}
	
	public PrimitiveRenderer(Camera camera)
	{
		this(camera, DEFAULT_PRIMITIVE_WIDTH);
	}
	
	public void setNormal(Vector3 normal)
	{
		this.normal = normal;
	}
	
	public Vector3 getNormal()
	{
		return normal;
	}
	
	public void setAlphaBlending(boolean alphaBlending)
	{
		this.alphaBlending = alphaBlending;
	}
	
	public boolean isAlphaBlending()
	{
		return this.alphaBlending;
	}
	
	public boolean isClearDepthBuffer()
	{
		return clearDepthBuffer;
	}
	
	public void setClearDepthBuffer(boolean clearDepthBuffer)
	{
		this.clearDepthBuffer = clearDepthBuffer;
	}
	
	public float getPrimitiveWidth()
	{
		return 2 * defaultPrimitiveWidth;
	}
	
	public void setPrimitiveWidth(float primitiveWidth)
	{
		this.defaultPrimitiveWidth = 0.5f * primitiveWidth;
	}
	
	public void setDefaultColor(Color defaultColor)
	{
		this.defaultColor = defaultColor;
	}
	
	public void add(Primitive.Polyline polyline)
	{
		// Sets ignore duplicates; Point and Line keep identity equality, so one object added twice
		// is drawn once.
		polylineSet.add(polyline);
	}

	public void remove(Primitive.Polyline polyline)
	{
		polylineSet.remove(polyline);
	}
	
	public void addLine(Vector3 p1, Vector3 p2)
	{
		add(new Primitive.Line(p1, p2));
	}
	
	public void addPoint(Vector3 p)
	{
		add(new Primitive.Point(p));
	}

	public void add(Primitive.Line line)
	{
		lineSet.add(line);
	}

	public void remove(Primitive.Line line)
	{
		lineSet.remove(line);
	}

	public void add(Primitive.Point point)
	{
		pointSet.add(point);
	}

	public void remove(Primitive.Point point)
	{
		pointSet.remove(point);
	}
	
	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}

	// draw planar rectangle with this normal
	public void rectLine(Vector3 p1, Vector3 p2, Color color1, Color color2, Float width)
	{
		if(color1 == null)
			color1 = defaultColor;
		if(color2 == null)
			color2 = defaultColor;
		// w is the offset on each side of the centre line; a null width falls back to the stored
		// half width.
		float w = width == null ? defaultPrimitiveWidth : width;
		Vector3 camDir = camera.direction;
		if(normal != null)
			camDir = normal;
		if(p2 == null) // point: short segment of length 2 * w, across the normal (along X if the normal is along Z)
			p2 = (camDir.x == 0 && camDir.y == 0 ? new Vector3(1, 0, 0) : new Vector3(-camDir.y, camDir.x,0)).nor().scl(2 * w).add(p1);
		// The offset lies across both the segment and the normal, with length w; a segment along
		// the normal, or of zero length, gets no offset and so a quad of no width.
		Vector3 offset = VectorUtils.getDisplacement(p1, p2).crs(camDir).nor().scl(w);
		float c1x = p1.x + offset.x, c1y = p1.y + offset.y, c1z = p1.z + offset.z;
		float c2x = p2.x - offset.x, c2y = p2.y - offset.y, c2z = p2.z - offset.z;
		// Two triangles, (p1+o, p1-o, p2-o) and (p2-o, p2+o, p1+o), carry colour1 at p1 and
		// colour2 at p2, so colours blend along the segment; they join the batch that render opens
		// and flushes.
		imr.color(color1);
		imr.vertex(c1x, c1y, c1z);
		imr.color(color1);
		imr.vertex(p1.x - offset.x, p1.y - offset.y, p1.z - offset.z);
		imr.color(color2);
		imr.vertex(c2x, c2y, c2z);
		imr.color(color2);
		imr.vertex(c2x, c2y, c2z);
		imr.color(color2);
		imr.vertex(p2.x + offset.x, p2.y + offset.y, p2.z + offset.z);
		imr.color(color1);
		imr.vertex(c1x, c1y, c1z);
	}

	@Override
	public void render()
	{
		// Clearing depth lets these primitives draw over everything rendered before them.
		if(clearDepthBuffer)
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		if(alphaBlending)
			Gdx.gl.glEnable(GL20.GL_BLEND);
		imr.begin(camera.combined, GL20.GL_TRIANGLES);
		for(Primitive.Point point : pointSet)
		{
			if(point.visible)
				rectLine(point.p, null, point.color, point.color, point.size);
		}
		for(Primitive.Line line : lineSet)
		{
			if(line.visible)
				rectLine(line.p1, line.p2, line.color1, line.color2, line.width);
		}

		for(Primitive.Polyline polyline : polylineSet)
		{
			// n points give n-1 segments, each coloured by its end points, so A, B, C draw AB and
			// BC; fewer than two points draw nothing.
			if(polyline.size() > 1 && polyline.visible)
			{
				Iterator<Primitive.Point> it = polyline.iterator();
				Primitive.Point p1, p2;
				p1 = it.next();
				p2 = it.next();
				rectLine(p1.p, p2.p, p1.color, p2.color, polyline.width);
				while(it.hasNext())
				{
					p1 = p2;
					p2 = it.next();
					rectLine(p1.p, p2.p, p1.color, p2.color, polyline.width);
				}
			}
		}
		// Submits the quads; blending is switched off only if this call switched it on.
		imr.end();
		if(alphaBlending)
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	@Override
	public void dispose()
	{
		imr.dispose();
	}
}
