/*
 * Wraps one GestureListener so it can be switched off or swapped while staying registered, and
 * records whether it has consumed anything. Each callback is forwarded only when the proxy is
 * enabled and has a target, otherwise it returns false. Each boolean result is ORed into a sticky
 * processed flag, which stays set until one of the reset methods clears it.
 */
package vax.input;

import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;

public class GestureListenerProxy<T extends GestureListener> implements GestureListener
{
	private boolean enabled = true;
	/**
	 * Sticky: once any callback returns true it stays true, e.g. a handled tap followed by
	 * unhandled pans still reads true.
	 */
	private boolean processed;
	private T gestureListener;

	public GestureListenerProxy()
	{
	}

	public GestureListenerProxy( T gestureListener )
	{
		this.gestureListener = gestureListener;
	}

	public T getGestureListener()
	{
		return gestureListener;
	}

	public void setGestureListener( T gestureListener )
	{
		this.gestureListener = gestureListener;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	public boolean isProcessed()
	{
		return processed;
	}

	/**
	 * Returns whether anything was handled since the last reset and clears the flag for the next
	 * round.
	 */
	public boolean getAndResetProcessedFlag()
	{
		boolean b = processed;
		processed = false;
		return b;
	}

	public void resetProcessedFlag()
	{
		processed = false;
	}

	private boolean process( boolean b )
	{
		// The OR keeps earlier true results, while the call's own result is passed back unchanged.
		processed |= b;
		return b;
	}

	private boolean isValid()
	{
		// A proxy with no target acts as if disabled instead of failing.
		return enabled && gestureListener != null;
	}

	@Override
	public boolean touchDown( float x, float y, int pointer, int button )
	{
		return process( isValid() ? gestureListener.touchDown( x, y, pointer, button ) : false );
	}

	@Override
	public boolean tap( float x, float y, int count, int button )
	{
		return process( isValid() ? gestureListener.tap( x, y, count, button ) : false );
	}

	@Override
	public boolean longPress( float x, float y )
	{
		return process( isValid() ? gestureListener.longPress( x, y ) : false );
	}

	@Override
	public boolean fling( float velocityX, float velocityY, int button )
	{
		return process( isValid() ? gestureListener.fling( velocityX, velocityY, button ) : false );
	}

	@Override
	public boolean pan( float x, float y, float deltaX, float deltaY )
	{
		return process( isValid() ? gestureListener.pan( x, y, deltaX, deltaY ) : false );
	}

	@Override
	public boolean panStop( float x, float y, int pointer, int button )
	{
		return process( isValid() ? gestureListener.panStop( x, y, pointer, button ) : false );
	}

	@Override
	public boolean zoom( float initialDistance, float distance )
	{
		return process( isValid() ? gestureListener.zoom( initialDistance, distance ) : false );
	}

	@Override
	public boolean pinch( Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2 )
	{
		return process( isValid() ? gestureListener.pinch( initialPointer1, initialPointer2, pointer1, pointer2 ) : false );
	}

	@Override
	public void pinchStop()
	{
		// pinchStop returns nothing, so it never changes the processed flag.
		if ( isValid() ) gestureListener.pinchStop();
	}
}
