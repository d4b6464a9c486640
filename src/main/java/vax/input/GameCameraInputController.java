/*
 * Configures a CameraInputControllerEx for gameplay: the constructor sets inherited button, key
 * and translation fields, key state is read from Gdx.input, and the inherited active flag is
 * exposed. A nested listener subclass logs each gesture callback through MainLogger.verbose and
 * then hands it to CameraGestureListenerEx, so it behaves the same apart from logging.
 */
package vax.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;

import vax.sys.MainLogger;

public class GameCameraInputController extends CameraInputControllerEx {

	public GameCameraInputController(Camera camera) {
		// The listener is built with its no-argument constructor, so its controller field starts
		// null here.
		this(new CameraGestureListenerEx(), camera);
	}


	public GameCameraInputController(CameraGestureListenerEx gestureListener, Camera camera) {
		super(gestureListener, camera);

		translateUnits = 100f;
		translateButton = Buttons.LEFT;
		rotateButton = Buttons.RIGHT;
		activateKey = Keys.ALT_LEFT;
		// 0 is libGDX's Keys.UNKNOWN code.
		forwardKey = 0;
		backwardKey = 0;
		rotateLeftKey = 0;
		rotateRightKey = 0;
	}

	/**
	 * Queries the global Gdx.input key state at call time.
	 */
	public boolean isKeyPressed(final int keycode) {
		return Gdx.input.isKeyPressed(keycode);
	}

	public void setActive(boolean active) {
		this.active = active;
	}


    // logs every gesture before passing it on
    public static class DebugCameraGestureListener extends CameraGestureListenerEx {
        public DebugCameraGestureListener() {
            super();
        }

        public DebugCameraGestureListener(CameraInputControllerEx cameraInputControllerEx) {
            super(cameraInputControllerEx);
        }

        @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        MainLogger.verbose("pinch: ", initialPointer1, " ",initialPointer2," ", pointer1 ," ", pointer2);
        // GestureAdapter returns false here, so the pinch is reported as not handled.
        return super.pinch(initialPointer1, initialPointer2, pointer1, pointer2);
    }

    @Override
    public boolean longPress(float x, float y) {
        MainLogger.verbose("longPress: ", x," ", y);
        return super.longPress(x, y);
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        MainLogger.verbose("tap: ", x, " ", y, " ",count," ",button);
        return super.tap(x, y, count, button);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        MainLogger.verbose("touchDown: ", x, " ", y, " ",pointer," ",button);
        // Calling super keeps the previousZoom reset, so pinch zoom stays incremental under this
        // debug listener.
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        MainLogger.verbose("panStop: ", x, " ", y, " ",pointer," ",button);
        return super.panStop(x, y, pointer, button);
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        MainLogger.verbose("fling: ", velocityX, " ", velocityY, " ",button);
        return super.fling(velocityX, velocityY, button);
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        MainLogger.verbose("pan: ", x, " ", y, " ",deltaX," ",deltaY);
        return super.pan(x, y, deltaX, deltaY);
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        MainLogger.verbose("zoom: ", initialDistance, " ", distance);
        return super.zoom(initialDistance, distance);
    }
    }
}
