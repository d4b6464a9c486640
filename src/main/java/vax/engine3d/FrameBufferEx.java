package vax.engine3d;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * FrameBuffer whose colour texture can be left alive on dispose().
 */
public class FrameBufferEx extends FrameBuffer
{
	/**
	 * When true the colour texture belongs to someone else and dispose() keeps it.
	 */
	private boolean managedTexture;

	public FrameBufferEx(Pixmap.Format format, int width, int height, boolean hasDepth)
	{
		super(format, width, height, hasDepth);
	}

	public void setManagedTexture(boolean managedTexture)
	{
		this.managedTexture = managedTexture;
	}

	@Override
	protected void disposeColorTexture(Texture colorTexture)
	{
		if (!managedTexture) colorTexture.dispose();
	}
}
