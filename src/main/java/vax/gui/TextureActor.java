package vax.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor that draws a whole texture, tinted by its colour and transformed by its origin, scale
 * and rotation.
 */
public class TextureActor extends Actor {

	private final Texture texture;

	/**
	 * The size is the texture size. Only setSize is called here, so subclasses may override the
	 * position and scale setters.
	 */
	public TextureActor(Texture texture) {
		this.texture = texture;
		setSize(texture.getWidth(), texture.getHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
				getRotation(), 0, 0, texture.getWidth(), texture.getHeight(), false, false);
	}
}
