/*
 * Lets a scene2d Actor be rendered through a Batch3D by passing it to the actor's own draw method
 * with its parent's alpha.
 */
package vax.gui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import vax.engine3d.Batch3D;

public class GenericActor extends Actor implements GenericSprite {

    public static float getParentAlpha(final Actor actor) {
	// Only the direct parent's alpha is used, or 1 when the actor has no parent.
	final Group parent = actor.getParent();
	return (parent == null) ? 1 : parent.getColor().a;
    }

    public static void draw(final Actor actor, final Batch batch) {
	actor.draw(batch, getParentAlpha(actor));
    }

    @Override
    public void render(Batch3D batch) {
	draw(this, batch);
    }
}
