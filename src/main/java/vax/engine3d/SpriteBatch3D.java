package vax.engine3d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * SpriteBatch used as a {@link Batch3D}. Vertices stay 2D; z comes from the transform matrix.
 */
public class SpriteBatch3D extends SpriteBatch implements Batch3D {
	public SpriteBatch3D() {
		super();
	}

	public SpriteBatch3D(int size) {
		super(size);
	}

	public SpriteBatch3D(int size, ShaderProgram defaultShader) {
		super(size, defaultShader);
	}
}
