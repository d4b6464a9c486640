package vax.engine3d;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;

import java.util.Comparator;

import vax.util.GfxUtils;

/**
 * Sorts ascending by key, blended objects after every opaque one. Opaque objects go near to far.
 * Blended keys are negated, so blended objects go farthest first.
 */
public class RenderableSorterEx implements RenderableSorter, Comparator<Renderable>
{
	private Vector3 cameraPos;
	private final ObjectFloatMap<Renderable> dists = new ObjectFloatMap<Renderable>();

	private float calcDist(Renderable r)
	{
		float[] transl = r.worldTransform.val;
		// Squared distance to the translation column. An object at (3,4,0) with the camera at the
		// origin gives 25.
		float dist = cameraPos.dst2(transl[Matrix4.M03], transl[Matrix4.M13], transl[Matrix4.M23]);
		if(GfxUtils.isBlended(r.material))
			dist = -dist;
		return dist;
	}

	@Override
	public void sort(Camera camera, Array<Renderable> renderables)
	{
		cameraPos = camera.position;
		for(Renderable r : renderables)
		{
			if(r.material.has(SortingAttribute.TYPE))
			{
				SortingAttribute sa = r.material.get(SortingAttribute.class, SortingAttribute.TYPE);
				// An offset is added to the computed key; otherwise the sort position replaces it.
				if(sa.isOffset())
					dists.put(r, calcDist(r) + sa.getSortPosition());
				else
					dists.put(r, sa.getSortPosition());
			}
			else
				dists.put(r, calcDist(r));
		}
		renderables.sort(this);
		// Cleared so no renderables are held between sorts.
		dists.clear();
	}
	
	@Override
	public int compare(Renderable o1, Renderable o2)
	{
		// Blended objects blend over the opaque ones, so those are drawn first.
		boolean blended1 = GfxUtils.isBlended(o1.material), blended2 = GfxUtils.isBlended(o2.material);
		if(blended1 != blended2)
			return blended1 ? 1 : -1;
		// NaN counts as larger than every number, which only matters for renderables missing from
		// this sort.
		return Float.compare(dists.get(o1, Float.NaN), dists.get(o2, Float.NaN));
	}
}
