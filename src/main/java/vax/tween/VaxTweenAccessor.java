package vax.tween;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;

/**
 * Base tween accessor that can register itself with the tween engine.
 *
 * @param <T> the tweened target type
 */
abstract class VaxTweenAccessor<T> implements TweenAccessor<T> {

	/**
	 * E extends T lets one accessor be registered for a subclass of its target type.
	 */
	public <E extends T> void register(Class<E> klazz) { Tween.registerAccessor(klazz, this); }
	
}
