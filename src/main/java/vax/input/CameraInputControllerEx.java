package vax.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Rotates, translates and zooms a camera from drags, keys, the mouse wheel and pinches. Adapted
 * from libGDX's CameraInputController (Apache 2.0) so that it takes a {@link CameraGestureListenerEx}
 * and exposes whether the camera controls are active.
 *
 * @see com.badlogic.gdx.graphics.g3d.utils.CameraInputController
 */
public class CameraInputControllerEx extends GestureDetector {
	/** The button for rotating the camera. */
	public int rotateButton = Buttons.LEFT;
	/** The button for translating the camera along the up/right plane. */
	public int translateButton = Buttons.RIGHT;
	/** The units to translate the camera when moved the full width or height of the screen. */
	public float translateUnits = 10f;
	/** The key which must be held to activate rotate, translate and forward, or 0 to always activate. */
	public int activateKey = 0;
	public int forwardKey = Keys.W;
	public int backwardKey = Keys.S;
	public int rotateRightKey = Keys.A;
	public int rotateLeftKey = Keys.D;

	/**
	 * True while the activate key is held: drags then move the camera, and world gestures leave
	 * the touch to it. Cleared on the key's release or by a subclass.
	 */
	protected boolean active;

	/** The angle to rotate when moved the full width or height of the screen. */
	private final float rotateAngle = 360f;
	/** The button for translating the camera along the direction axis. */
	private final int forwardButton = Buttons.MIDDLE;
	/** The weight for each scrolled amount. */
	private final float scrollFactor = -0.1f;
	/** World units per screen size. */
	private final float pinchZoomFactor = 10f;
	/** The point the camera rotates around; moved along by translation and forward moves. */
	private final Vector3 target = new Vector3();
	private final Camera camera;

	private boolean forwardPressed, backwardPressed, rotateRightPressed, rotateLeftPressed;
	/** The current (first) button being pressed, or -1. */
	private int button = -1;
	private float startX, startY;
	private int touched;
	private boolean multiTouch;
	private final Vector3 tmpV1 = new Vector3();
	private final Vector3 tmpV2 = new Vector3();

	public CameraInputControllerEx(final CameraGestureListenerEx gestureListener, final Camera camera) {
		super(gestureListener);
		gestureListener.setCameraInputControllerEx(this);
		this.camera = camera;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Applies the held movement keys, scaled by the frame time. Called once per frame.
	 */
	public void update() {
		if (rotateRightPressed || rotateLeftPressed || forwardPressed || backwardPressed) {
			final float delta = Gdx.graphics.getDeltaTime();
			if (rotateRightPressed) camera.rotate(camera.up, -delta * rotateAngle);
			if (rotateLeftPressed) camera.rotate(camera.up, delta * rotateAngle);
			if (forwardPressed) {
				camera.translate(tmpV1.set(camera.direction).scl(delta * translateUnits));
				target.add(tmpV1);
			}
			if (backwardPressed) {
				camera.translate(tmpV1.set(camera.direction).scl(-delta * translateUnits));
				target.add(tmpV1);
			}
			camera.update();
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		touched |= (1 << pointer);
		multiTouch = !MathUtils.isPowerOfTwo(touched);
		if (multiTouch)
			this.button = -1;
		else if (this.button < 0 && (activateKey == 0 || active)) {
			startX = screenX;
			startY = screenY;
			this.button = button;
		}
		return super.touchDown(screenX, screenY, pointer, button) || (activateKey == 0 || active);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		touched &= -1 ^ (1 << pointer);
		multiTouch = !MathUtils.isPowerOfTwo(touched);
		if (button == this.button) this.button = -1;
		return super.touchUp(screenX, screenY, pointer, button) || active;
	}

	/**
	 * Deltas are fractions of the screen size; the pressed button picks rotate, translate or
	 * forward.
	 */
	protected boolean process(float deltaX, float deltaY, int button) {
		if (button == rotateButton) {
			tmpV1.set(camera.direction).crs(camera.up).y = 0f;
			camera.rotateAround(target, tmpV1.nor(), deltaY * rotateAngle);
			camera.rotateAround(target, Vector3.Y, deltaX * -rotateAngle);
		} else if (button == translateButton) {
			camera.translate(tmpV1.set(camera.direction).crs(camera.up).nor().scl(-deltaX * translateUnits));
			camera.translate(tmpV2.set(camera.up).scl(-deltaY * translateUnits));
			target.add(tmpV1).add(tmpV2);
		} else if (button == forwardButton) {
			camera.translate(tmpV1.set(camera.direction).scl(deltaY * translateUnits));
			target.add(tmpV1);
		}
		camera.update();
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean result = super.touchDragged(screenX, screenY, pointer);
		if (result || this.button < 0) return result;
		final float deltaX = (screenX - startX) / Gdx.graphics.getWidth();
		final float deltaY = (startY - screenY) / Gdx.graphics.getHeight();
		startX = screenX;
		startY = screenY;
		return process(deltaX, deltaY, button);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return zoom(amountY * scrollFactor * translateUnits);
	}

	/**
	 * Moves the camera along its direction by amount world units; the target stays.
	 */
	public boolean zoom(float amount) {
		camera.translate(tmpV1.set(camera.direction).scl(amount));
		camera.update();
		return true;
	}

	/**
	 * Called by {@link CameraGestureListenerEx} with the pinch delta as a fraction of the shorter
	 * screen side.
	 */
	protected boolean pinchZoom(float amount) {
		return zoom(pinchZoomFactor * amount);
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == activateKey) active = true;
		if (keycode == forwardKey)
			forwardPressed = true;
		else if (keycode == backwardKey)
			backwardPressed = true;
		else if (keycode == rotateRightKey)
			rotateRightPressed = true;
		else if (keycode == rotateLeftKey) rotateLeftPressed = true;
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == activateKey) {
			active = false;
			button = -1;
		}
		if (keycode == forwardKey)
			forwardPressed = false;
		else if (keycode == backwardKey)
			backwardPressed = false;
		else if (keycode == rotateRightKey)
			rotateRightPressed = false;
		else if (keycode == rotateLeftKey) rotateLeftPressed = false;
		return false;
	}
}
