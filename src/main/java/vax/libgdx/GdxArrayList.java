package vax.libgdx;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * A java.util list with the libGDX Array extras callers use. Its iterators may be nested.
 */
public class GdxArrayList<T> extends ArrayList<T> {

	public GdxArrayList() {
	}

	public GdxArrayList(final int initialCapacity) {
		super(initialCapacity);
	}

	public T getFirst() {
		return get(0);
	}

	/**
	 * Removes the first occurrence, compared with == when identity is set or value is null,
	 * otherwise with equals, as Array.removeValue.
	 */
	public boolean removeValue(final T value, final boolean identity) {
		for (int i = 0; i < size(); i++) {
			final T t = get(i);
			if (identity || value == null ? t == value : value.equals(t)) {
				remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * A new Array holding the current elements.
	 */
	public Array<T> getArray() {
		final Array<T> array = new Array<T>(size());
		for (int i = 0; i < size(); i++) {
			array.add(get(i));
		}
		return array;
	}
}
