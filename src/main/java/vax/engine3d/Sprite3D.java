package vax.engine3d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Sprite drawn through a {@link Batch3D}.
 */
public class Sprite3D extends Sprite {
	public Sprite3D(Texture texture) {
		super(texture);
	}
}
