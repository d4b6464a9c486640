/*
 * Turns libGDX pinch gestures into incremental, screen-normalized zoom amounts passed to a
 * CameraInputControllerEx; touchDown resets the running zoom so each new gesture starts from zero.
 */
package vax.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;

public class CameraGestureListenerEx extends GestureDetector.GestureAdapter {
    private CameraInputControllerEx cameraInputControllerEx;

    /**
     * The controller must be set before a zoom gesture, since zoom calls it directly.
     */
    public CameraGestureListenerEx() {
    }

    public CameraGestureListenerEx(CameraInputControllerEx controller) {
        this.cameraInputControllerEx = controller;
    }

    public void setCameraInputControllerEx(CameraInputControllerEx cameraInputControllerEx) {
        this.cameraInputControllerEx = cameraInputControllerEx;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        previousZoom = 0;
        return false;
    }

    private float previousZoom;

    @Override
    public boolean zoom(float initialDistance, float distance) {
        // distance minus initialDistance is cumulative, so subtracting the previous value gives
        // the step; on 1920x1080 with initial 200, distances 254 then 308 each yield 54 / 1080 =
        // 0.05.
        final float newZoom = distance - initialDistance;
        final float amount = newZoom - previousZoom;
        previousZoom = newZoom;
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        // normalize the pinch delta by the shorter screen side
        return cameraInputControllerEx.pinchZoom(amount / (w > h ? h : w));
    }
}
