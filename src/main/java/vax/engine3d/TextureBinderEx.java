/*
 * Implements TextureBinder by passing every call unchanged to one private DefaultTextureBinder, so
 * begin, end, binds and the counters all refer to that single instance; bind calls belong between
 * begin() and end().
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

/**
 * TextureBinder for {@link RenderContextEx}; forwards to an LRU DefaultTextureBinder (which is final).
 */
public class TextureBinderEx implements TextureBinder
{
	/**
	 * The second argument is the first texture unit the binder hands out, so unit 0 is never given
	 * to a bound texture.
	 */
	private final DefaultTextureBinder binder = new DefaultTextureBinder(DefaultTextureBinder.LRU, 1);

	@Override
	public void begin()
	{
		binder.begin();
	}

	@Override
	public void end()
	{
		binder.end();
	}

	@Override
	public int bind(TextureDescriptor textureDescriptor)
	{
		return binder.bind(textureDescriptor);
	}

	@Override
	public int bind(GLTexture texture)
	{
		return binder.bind(texture);
	}

	@Override
	public int getBindCount()
	{
		return binder.getBindCount();
	}

	@Override
	public int getReuseCount()
	{
		return binder.getReuseCount();
	}

	@Override
	public void resetCounts()
	{
		binder.resetCounts();
	}
}
