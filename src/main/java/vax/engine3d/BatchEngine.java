/*
 * Draws a set of GenericSprite objects through a shared Batch3D with its own projection matrix.
 * render() swaps this engine's projection into the batch, clears the depth buffer, draws every
 * sprite between begin() and end(), then restores the batch's previous projection so other users
 * of the batch see it unchanged. The one-argument constructor builds a y-flipped orthographic
 * projection.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;

import java.util.HashSet;

import vax.app.VaxApp;
import vax.gui.GenericSprite;
import vax.math.VectorUtils;
import vax.util.Renderable;

/**
 * Batch3D-based sprite engine for GenericSprite instances.
 */
public class BatchEngine implements SpriteEngine, Renderable
{
    /**
     * A HashSet holds each sprite at most once, so adding it twice has no effect, and sprites are
     * not drawn in insertion order.
     */
    private final HashSet<GenericSprite> spriteSet;
    private Batch3D spriteBatch;

    // Own projection matrix, swapped into the batch during render()
    // and restored afterwards.
    //
    private final Matrix4 projectionMatrix;

    // ===========================================================

    public BatchEngine(Batch3D spriteBatch, Matrix4 projectionMatrix)
    {
        this.spriteSet = new HashSet<GenericSprite>();
        this.spriteBatch = spriteBatch;
        this.projectionMatrix = projectionMatrix;
    }

    public BatchEngine(Batch3D spriteBatch)
    {
        this(spriteBatch, new Matrix4());
        // The horizontal half-extent is the display ratio and the vertical one is 1. For example,
        // a ratio of 1.5 gives x from -1.5 to 1.5 and y from -1 to 1, with near 0 and far 100.
        final float hx = VaxApp.getDisplayRatio();
        final float hy = 1f;
        VectorUtils.setToOrtho(projectionMatrix,
            -hx, hx, -hy, hy, 0, 100, true);
    }

    // ===========================================================

    public Batch3D getSpriteBatch()
    {
        return spriteBatch;
    }

    public void setSpriteBatch(Batch3D spriteBatch)
    {
        this.spriteBatch = spriteBatch;
    }

    // ===========================================================

    @Override
    public void addSprite(GenericSprite genericSprite)
    {
        spriteSet.add(genericSprite);
    }

    @Override
    public void removeSprite(GenericSprite genericSprite)
    {
        spriteSet.remove(genericSprite);
    }

    @Override
    public void render()
    {
        if (!spriteSet.isEmpty())
        {
            final Matrix4 proj = spriteBatch.getProjectionMatrix();
            // A copy is required because proj is the batch's own matrix object and is overwritten
            // on the next line.
            final Matrix4 projOld = proj.cpy();
            proj.set(projectionMatrix);

            // Clearing depth stops depth values already in the frame from hiding the sprites.
            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

            spriteBatch.begin();
            for (GenericSprite gs: spriteSet)
            {
                gs.render(spriteBatch);
            }
            spriteBatch.end();

            proj.set(projOld);
        }
    }
}
