/*
 * Render context that tracks blending itself and uses separate RGB and alpha blend functions. GL
 * blending is toggled only when its on/off state changes, and a function is sent only when it
 * differs from the one last recorded. begin resets both records at the start of each pass.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

public class RenderContextEx extends RenderContext
{
	private boolean blendingEx;
	private final BlendingAttributeEx currentBae = new BlendingAttributeEx();
	private final BlendingAttributeEx defaultBae = new BlendingAttributeEx(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
	
	public RenderContextEx()
	{
		super(new TextureBinderEx());		
	}
	
	@Override
	public void begin()
	{
		blendingEx = false;
		currentBae.reset();
		super.begin();
	}
	
	@Override
	public void end()
	{
		super.end();
		// Leaves GL with blending off after a pass that turned it on through this class.
		if(blendingEx)
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}	

	@Override
	public void setBlending(boolean enabled, int sFactor, int dFactor)
	{
		// The given factors are ignored; enabling uses the stored default separate function, set
		// in the field and by resetDefaultBlendFuncSeparate.
		setBlending(enabled, defaultBae);
	}

	private boolean isBlendingFuncUpdateRequired(boolean enabled)
	{
		// Returns true only when blending goes from off to on.
		boolean updated = false;
		if(enabled != blendingEx)
		{
			blendingEx = enabled;
			if(enabled)
			{
				Gdx.gl.glEnable(GL20.GL_BLEND);
				updated = true;
			}
			else
				Gdx.gl.glDisable(GL20.GL_BLEND);
		}
		return updated;
	}
	
	private boolean setBlendFuncSeparate(BlendingAttributeEx blendAttributeEx)
	{
		boolean changed;
		if(currentBae.equals(blendAttributeEx))
			changed = false;
		else
		{
			currentBae.set(blendAttributeEx);
			changed = true;
		}
		return changed;
	}
	
	public void resetDefaultBlendFuncSeparate()
	{
		// Changes only the default, which takes effect on the next setBlending call that enables
		// blending.
		defaultBae.set(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public boolean setDefaultBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha)
	{
		return setDefaultBlendFuncSeparate(new BlendingAttributeEx(srcRgb, dstRgb, srcAlpha, dstAlpha));
	}
	
	public boolean setDefaultBlendFuncSeparate(BlendingAttributeEx blendAttributeEx)
	{
		boolean changed;
		// Returns false when the new default equals the stored one.
		if(defaultBae.equals(blendAttributeEx))
			changed = false;
		else
		{
			defaultBae.set(blendAttributeEx);
			changed = true;
		}
		return changed;
	}

	protected void setBlending(boolean enabled, BlendingAttributeEx blendAttributeEx)
	{
		// The function is sent while blending is on, and only if it differs from the one last
		// recorded.
		if((isBlendingFuncUpdateRequired(enabled) || enabled) && setBlendFuncSeparate(blendAttributeEx))
			Gdx.gl.glBlendFuncSeparate(blendAttributeEx.srcRgb, blendAttributeEx.dstRgb, blendAttributeEx.srcAlpha, blendAttributeEx.dstAlpha);
	}

}
