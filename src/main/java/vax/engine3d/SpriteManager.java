/*
 * Keeps a set of sprites and mirrors it into a SpriteEngine attached by init(), which hands over
 * the sprites added earlier; later adds go straight to the engine. dispose() withdraws them all
 * from the engine and blocks further adds.
 */
package vax.engine3d;

import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;

import vax.gui.GenericSprite;

// TODO: what happens with null addSprite?
public class SpriteManager implements Disposable
{
	private boolean disposed;
	private SpriteEngine spriteEngine;
	/**
	 * A duplicate is stored once here, though add() still passes it to the engine again.
	 */
	private final HashSet<GenericSprite> spriteSet = new HashSet<>();

	public void init(SpriteEngine spriteEngine)
	{
		if (this.spriteEngine != null)
		{
			throw new IllegalStateException("init() already called on this SpriteManager");
		}
		this.spriteEngine = spriteEngine;
		for (GenericSprite gs : spriteSet)
		{
			spriteEngine.addSprite(gs);
		}
	}

	private void checkManagerState()
	{
		if (disposed)
		{
			throw new IllegalStateException("already disposed");
		}
	}

	public void add(GenericSprite genericSprite)
	{
		checkManagerState();
		spriteSet.add(genericSprite);
		if (spriteEngine != null)
		{
			spriteEngine.addSprite(genericSprite);
		}
	}

	/**
	 * The varargs form requires at least one sprite, and each sprite goes through add() in order.
	 */
	public void add(GenericSprite genericSprite0, GenericSprite... genericSprites)
	{
		add(genericSprite0);
		for (GenericSprite gs : genericSprites)
		{
			add(gs);
		}
	}

	@Override
	public void dispose()
	{
		checkManagerState();
		// sprites were only handed to an engine if init() was called
		if (spriteEngine != null)
		{
			for (GenericSprite gs : spriteSet)
			{
				spriteEngine.removeSprite(gs);
			}
		}
		disposed = true;
	}
}
