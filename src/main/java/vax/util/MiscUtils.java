package vax.util;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import vax.app.VaxApp;

public class MiscUtils {

	public static String getSimpleName(final Class<?> c) {
		return c.getSimpleName();
	}

	/**
	 * An anonymous class gives "".
	 */
	public static String getClassSimpleName(final Object o) {
		return getSimpleName(o.getClass());
	}

	/**
	 * One "\tat element" line per frame, as in printStackTrace.
	 */
	public static String stackTraceToString(final StackTraceElement[] stackTrace) {
		final StringBuilder sb = new StringBuilder();
		for (final StackTraceElement element : stackTrace) {
			sb.append("\tat ").append(element).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Runs the callback once after delay seconds on the app's tween manager.
	 */
	public static Tween startDelayedCallback(final TweenCallback callback, final float delay) {
		return Tween.call(callback).delay(delay).start(VaxApp.getTweenManager());
	}

	private MiscUtils() {
		throw new UnsupportedOperationException();
	}
}
