/*
 * Adapts a Sprite3D to scene2d's drawable interfaces. Each draw pushes the requested origin,
 * rotation, scale and bounds onto the single held sprite, tints it by the batch color, draws it,
 * then restores the sprite's own color. The minimum size follows the sprite's size whenever it is
 * set.
 */
package vax.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

import vax.engine3d.Sprite3D;

/**
 * Like SpriteDrawable but uses a Sprite3D.
 *
 */
public class SpriteDrawable3D extends BaseDrawable implements TransformDrawable {
	/**
	 * Scratch color shared by all instances, reused on every draw to avoid allocating.
	 */
	private static Color tmpColor = new Color();

	private Sprite3D sprite3D;

	public SpriteDrawable3D() {
	}

	public SpriteDrawable3D(Sprite3D sprite3D) {
		setSprite(sprite3D);
	}

	public SpriteDrawable3D(SpriteDrawable3D drawable) {
		super(drawable);
		setSprite(drawable.sprite3D);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		// Uses the center as origin, unit scale and no rotation; a 40x20 area gives origin (20,
		// 10).
		draw(batch, x, y, width / 2, height / 2, width, height, 1, 1, 0);
	}

	@Override
	public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY,
			float rotation) {
		sprite3D.setOrigin(originX, originY);
		sprite3D.setRotation(rotation);
		sprite3D.setScale(scaleX, scaleY);
		sprite3D.setBounds(x, y, width, height);
		Color color = sprite3D.getColor();
		sprite3D.setColor(tmpColor.set(color).mul(batch.getColor()));
		sprite3D.draw(batch);
		// Restoring the original color keeps the batch tint from compounding across later draws.
		sprite3D.setColor(color);
	}

	public void setSprite(Sprite3D sprite3D) {
		this.sprite3D = sprite3D;
		setMinWidth(this.sprite3D.getWidth());
		setMinHeight(this.sprite3D.getHeight());
	}

	public Sprite3D getSprite() {
		return sprite3D;
	}
}
