/*
 * Forwards every libGDX input event to a wrapped processor, but only while the proxy is enabled
 * and a processor is set. Otherwise the event is reported as unhandled (false), so a multiplexer
 * further up can pass it on. The wrapped processor can be swapped or cleared at any time with the
 * setter, and the enabled flag can be toggled without losing it. The nested ExceptionHandling
 * variant adds a RuntimeException guard around each forwarded call.
 */
package vax.input;

import com.badlogic.gdx.InputProcessor;

import vax.app.VaxApp;

public class InputProcessorProxy<T extends InputProcessor> implements InputProcessor {

	/**
	 * Same forwarding as the outer class, but each override catches any RuntimeException from the
	 * wrapped processor. It hands the exception to VaxApp.processRuntimeException and returns
	 * false, so a failing handler does not propagate out of the input loop. Checked exceptions and
	 * Errors are not caught.
	 */
	public static class ExceptionHandling<T extends InputProcessor> extends InputProcessorProxy<T> {
		public ExceptionHandling() {
			super();
		}

		public ExceptionHandling(final T inputProcessor) {
			super(inputProcessor);
		}

		@Override
		public boolean keyDown(final int keycode) {
			final boolean result;
			try {
				result = super.keyDown(keycode);
			}
			catch (final RuntimeException ex) {
				// The exception is consumed here; the event is then treated as not handled, so
				// later processors may still receive it.
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean keyTyped(final char character) {
			final boolean result;
			try {
				result = super.keyTyped(character);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean keyUp(final int keycode) {
			final boolean result;
			try {
				result = super.keyUp(keycode);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean mouseMoved(final int screenX, final int screenY) {
			final boolean result;
			try {
				result = super.mouseMoved(screenX, screenY);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean scrolled(final float amountX, final float amountY) {
			final boolean result;
			try {
				result = super.scrolled(amountX, amountY);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
			final boolean result;
			try {
				result = super.touchDown(screenX, screenY, pointer, button);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
			final boolean result;
			try {
				result = super.touchDragged(screenX, screenY, pointer);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

		@Override
		public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
			final boolean result;
			try {
				result = super.touchUp(screenX, screenY, pointer, button);
			}
			catch (final RuntimeException ex) {
				VaxApp.processRuntimeException(ex);
				return false;
			}
			return result;
		}

	}

	/**
	 * Starts enabled, so a proxy built with a processor forwards events at once.
	 */
	private boolean enabled = true;
	/**
	 * May be null, either from the no-arg constructor or a later setter; isValid guards every
	 * forward against that.
	 */
	private T inputProcessor;

	public InputProcessorProxy() {}

	public InputProcessorProxy(final T inputProcessor) {
		this.inputProcessor = inputProcessor;
	}

	public T getInputProcessor() {
		return inputProcessor;
	}

	public void setInputProcessor(final T inputProcessor) {
		this.inputProcessor = inputProcessor;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Single gate used by all eight forwarding methods: disabled or empty means every event
	 * returns false without calling anything.
	 */
	private boolean isValid() {
		return enabled && inputProcessor != null;
	}

	@Override
	public boolean keyDown(final int keycode) {
		// False follows the libGDX convention of "not handled", so a disabled proxy never swallows
		// events.
		return isValid() ? inputProcessor.keyDown(keycode) : false;
	}

	@Override
	public boolean keyTyped(final char character) {
		return isValid() ? inputProcessor.keyTyped(character) : false;
	}

	@Override
	public boolean keyUp(final int keycode) {
		return isValid() ? inputProcessor.keyUp(keycode) : false;
	}

	@Override
	public boolean mouseMoved(final int screenX, final int screenY) {
		return isValid() ? inputProcessor.mouseMoved(screenX, screenY) : false;
	}

	@Override
	public boolean scrolled(final float amountX, final float amountY) {
		return isValid() ? inputProcessor.scrolled(amountX, amountY) : false;
	}

	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
		return isValid() ? inputProcessor.touchDown(screenX, screenY, pointer, button) : false;
	}

	@Override
	public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
		return isValid() ? inputProcessor.touchDragged(screenX, screenY, pointer) : false;
	}

	@Override
	public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
		return isValid() ? inputProcessor.touchUp(screenX, screenY, pointer, button) : false;
	}

}
