package vax.font;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Matrix4;

import vax.engine3d.Batch3D;

/**
 * BitmapFontCache whose text is drawn at a default z when the batch is a Batch3D.
 */
public class BitmapFontCache3D extends BitmapFontCache {

	private static final Matrix4 oldTransform = new Matrix4(), tmpTransform = new Matrix4();
	private float defaultZ;

	public BitmapFontCache3D(BitmapFontEx font) {
		super(font);
	}

	public BitmapFontCache3D(BitmapFontEx font, boolean integer) {
		super(font, integer);
	}

	public void setDefaultZ(final float defaultZ) {
		this.defaultZ = defaultZ;
	}

	/**
	 * On a Batch3D with a non-zero default z, the batch transform is moved by (0, 0, z) for this
	 * draw only and restored afterwards.
	 */
	@Override
	public void draw(Batch batch) {
		if (defaultZ == 0 || !(batch instanceof Batch3D)) {
			super.draw(batch);
		} else {
			oldTransform.set(batch.getTransformMatrix());
			batch.setTransformMatrix(tmpTransform.set(oldTransform).translate(0, 0, defaultZ));
			super.draw(batch);
			batch.setTransformMatrix(oldTransform);
		}
	}
}
