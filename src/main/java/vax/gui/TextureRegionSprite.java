/*
 * Holds a texture region plus mutable position, size, origin, scale and rotation, and renders it
 * with one Batch3D draw call using those values. Size starts at the region's pixel dimensions,
 * scale at 1 and the rest at zero; getters return the held vectors themselves, so callers change
 * the sprite by mutating them.
 */
package vax.gui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import vax.engine3d.Batch3D;

/**
 * GenericSprite implementation which is backed by a TextureRegion.
 *
 */
public class TextureRegionSprite implements GenericSprite {
	private float rotation;
	private final Vector2 position = new Vector2(), size = new Vector2(),
		origin = new Vector2(), scale = new Vector2(1, 1);
	private final TextureRegion textureRegion;

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public Vector2 getPosition() {
		return position;
	}

	public Vector2 getOrigin() {
		return origin;
	}

	public Vector2 getScale() {
		return scale;
	}

	public Vector2 getSize() {
		return size;
	}

	public TextureRegion getTextureRegion() {
		return textureRegion;
	}

	public float getRotation() {
		return rotation;
	}

	public TextureRegionSprite(TextureRegion textureRegion) {
		this.textureRegion = textureRegion;
		// A 64x32 region yields a size of (64, 32).
		size.set(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
	}

	public TextureRegionSprite(Texture texture) {
		this(new TextureRegion(texture));
	}

	@Override
	public void render(Batch3D batch) {
		batch.draw(textureRegion, position.x, position.y, origin.x, origin.y,
			size.x, size.y, scale.x, scale.y, rotation,
			true);
	}
}
