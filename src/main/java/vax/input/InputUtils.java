/*
 * Dispatches a pointer event, chosen by a PointerListener.Type value, to the matching method of an
 * InputProcessor or a PointerListener. This lets callers store the event kind as data and replay
 * it later. Scrolled cannot be dispatched this way because its arguments differ from the shared
 * coordinate/pointer/button signature.
 */
package vax.input;

import com.badlogic.gdx.InputProcessor;

public class InputUtils {

	/**
	 * Integer-coordinate overload for libGDX processors. The button argument is ignored for
	 * TouchDragged and MouseMoved, and pointer is also ignored for MouseMoved.
	 */
	public static boolean processEvent(final InputProcessor inputProcessor, final PointerListener.Type eventType,
		 final int screenX, final int screenY, final int pointer, final int button) {

		boolean result;
		switch (eventType) {
			case TouchDown:
				result = inputProcessor.touchDown(screenX, screenY, pointer, button);
				break;
			case TouchDragged:
				result = inputProcessor.touchDragged(screenX, screenY, pointer);
				break;
			case TouchUp:
				result = inputProcessor.touchUp(screenX, screenY, pointer, button);
				break;
			case MouseMoved:
				result = inputProcessor.mouseMoved(screenX, screenY);
				break;
			case Scrolled:
				// Scrolled takes scroll amounts rather than coordinates, so it is rejected instead
				// of being mapped onto these parameters.
				throw new UnsupportedOperationException("'Scrolled' event can't be handled by processEvent()");
			default:
				throw new IllegalArgumentException("unknown eventType '" + eventType + "'");
		}

		return result;
	}

	/**
	 * Float-coordinate twin of the method above, with the same event-to-method mapping and the
	 * same exceptions.
	 */
	public static boolean processEvent(final PointerListener pointerListener, final PointerListener.Type eventType,
		 final float screenX, final float screenY, final int pointer, final int button) {

		boolean result;
		switch (eventType) {
			case TouchDown:
				result = pointerListener.touchDown(screenX, screenY, pointer, button);
				break;
			case TouchDragged:
				result = pointerListener.touchDragged(screenX, screenY, pointer);
				break;
			case TouchUp:
				result = pointerListener.touchUp(screenX, screenY, pointer, button);
				break;
			case MouseMoved:
				result = pointerListener.mouseMoved(screenX, screenY);
				break;
			case Scrolled:
				throw new UnsupportedOperationException("'Scrolled' event can't be handled by processEvent()");
			default:
				throw new IllegalArgumentException("unknown eventType '" + eventType + "'");
		}

		return result;
	}

	/**
	 * Throws even when reached by reflection, keeping the class static-only.
	 */
	private InputUtils() {
		throw new UnsupportedOperationException();
	}
}
