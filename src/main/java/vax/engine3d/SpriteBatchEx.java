/*
 * A sprite batch that only passes each constructor's arguments unchanged to SpriteBatch3D.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class SpriteBatchEx extends SpriteBatch3D
{
	public SpriteBatchEx() {
		super();
	}

	public SpriteBatchEx(int size) {
		super(size);
	}

	public SpriteBatchEx(int size, ShaderProgram defaultShader) {
		super(size, defaultShader);
	}
}
