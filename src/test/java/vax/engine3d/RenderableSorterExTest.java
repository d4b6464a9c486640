/*
 * Sorts four renderables placed along z, two of them with a BlendingAttribute, against a default
 * PerspectiveCamera. It checks that opaque ones come first, near to far, then blended ones far to
 * near.
 */
package vax.engine3d;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.utils.Array;

public class RenderableSorterExTest {
	/**
	 * Only the material and the z translation are set; the sorter sees nothing else.
	 */
	private static Renderable at(float z, Material material) {
		Renderable r = new Renderable();
		r.material = material;
		r.worldTransform.setToTranslation(0, 0, z);
		return r;
	}

	/** Blended objects blend over the opaque ones, so they come after them, far before near. */
	@Test
	public void opaqueNearToFarThenBlendedFarToNear() {
		Renderable opaqueNear = at(1, new Material()), opaqueFar = at(5, new Material());
		Renderable blendedNear = at(2, new Material(new BlendingAttribute())), blendedFar = at(9, new Material(new BlendingAttribute()));
		// Mixed input order (blended, opaque, blended, opaque), so a sort that kept the input
		// order would fail.
		Array<Renderable> renderables = Array.with(blendedNear, opaqueFar, blendedFar, opaqueNear);
		new RenderableSorterEx().sort(new PerspectiveCamera(), renderables);
		// Opaque at z 1 then z 5; blended at z 9 then z 2.
		assertSame(opaqueNear, renderables.get(0));
		assertSame(opaqueFar, renderables.get(1));
		assertSame(blendedFar, renderables.get(2));
		assertSame(blendedNear, renderables.get(3));
	}
}
