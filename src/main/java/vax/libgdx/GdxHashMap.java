package vax.libgdx;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

/**
 * A java.util map that can also hand out its values as a libGDX Array.
 */
public class GdxHashMap<K, V> extends HashMap<K, V> {

	/**
	 * A new Array holding the current values, in the map's iteration order.
	 */
	public Array<V> gdxValues() {
		final Array<V> array = new Array<V>(size());
		for (final V v : values()) {
			array.add(v);
		}
		return array;
	}
}
