package vax.util;

import com.badlogic.gdx.utils.Pool;

/**
 * Pool of temporary objects. obtain() creates a new one through the factory when the pool is
 * empty, so an object that is never released only costs an allocation.
 */
public class TempPool<T> extends Pool<T> {
	private final Factory<T> factory;

	public TempPool(final Factory<T> factory) {
		this.factory = factory;
	}

	@Override
	protected T newObject() {
		return factory.produce();
	}

	/**
	 * Returns the object to the pool; it must not be used afterwards.
	 */
	public void release(final T object) {
		free(object);
	}
}
