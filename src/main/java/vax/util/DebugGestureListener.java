/*
 * Wraps a libGDX GestureListener. Every gesture callback logs its name and arguments through
 * MainLogger, then forwards the call unchanged to the wrapped listener and returns that listener's
 * result. All nine callbacks follow the same log-then-delegate order, so the log line is written
 * even if the delegate throws. The no-argument constructor wraps a GestureAdapter, whose methods
 * return false. Gestures are then only logged and are reported to the detector as unhandled.
 */
package vax.util;

import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;

import vax.sys.MainLogger;

public class DebugGestureListener
implements GestureListener {
	/**
	 * Receives each call after it is logged. Its boolean answer is what the GestureDetector sees
	 * as whether the event was consumed.
	 */
	private final GestureListener gestureListener;
	
	public DebugGestureListener() {
		this.gestureListener = new GestureAdapter();
	}
	public DebugGestureListener(final GestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		MainLogger.info("pinch: ", initialPointer1, " ", initialPointer2, " ", pointer1, " ", pointer2);
		return gestureListener.pinch(initialPointer1, initialPointer2, pointer1, pointer2);
	}
	
	@Override
	public boolean longPress(float x, float y) {
		MainLogger.info("longPress: ", x, " ", y);
		return gestureListener.longPress(x, y);
	}
	@Override
	public boolean tap(float x, float y, int count, int button) {
		MainLogger.info("tap: ", x, " ", y, " ", count, " ", button);
		return gestureListener. tap(x, y, count, button);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		MainLogger.info("touchDown: ", x, " ", y, " ", pointer, " ", button);
		return gestureListener.touchDown(x, y, pointer, button);
	}
	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		MainLogger.info("panStop: ", x, " ", y, " ", pointer, " ", button);
		return gestureListener.panStop(x, y, pointer, button);
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		MainLogger.info("fling: ", velocityX, " ", velocityY, " ", button);
		return gestureListener.fling(velocityX, velocityY, button);
	}
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		MainLogger.info("pan: ", x, " ", y, " ", deltaX, " ", deltaY);
		return gestureListener. pan(x, y, deltaX, deltaY);
	}
	@Override
	public boolean zoom(float initialDistance, float distance) {
		MainLogger.info("zoom: ", initialDistance, " ", distance);
		return gestureListener.zoom(initialDistance, distance);
	}
	@Override
	public void pinchStop() {
		MainLogger.info("pinchStop");
		gestureListener.pinchStop();
	}
}
