/*
 * Map that never holds entries. Every operation first calls check(), then answers as an empty map
 * would, and put, putAll and clear drop their input. The NoOp subclass leaves check() empty, so
 * the map acts as a permanently empty sink. Throwing makes check() throw its constructor's
 * exception, so any use of the map fails.
 */
package vax.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class DisabledMap<K, V>
implements Map<K, V> {
	/**
	 * One shared NoOp set serves as key, value and entry view of every instance. It is raw-typed
	 * so it fits all three return types.
	 */
	@SuppressWarnings("rawtypes")
	private static final Set EMPTY_SET = new DisabledSet.NoOp();
	
	protected abstract void check();
	
	@Override
	public int size() {
		check();
		return 0;
	}
	@Override
	public boolean isEmpty() {
		check();
		return true;
	}
	@Override
	public boolean containsKey(final Object key) {
		check();
		return false;
	}
	@Override
	public boolean containsValue(final Object value) {
		check();
		return false;
	}
	@Override
	public V get(final Object key) {
		check();
		return null;
	}
	@Override
	public V put(final K key, final V value) {
		check();
		return null;
	}
	@Override
	public V remove(final Object key) {
		check();
		return null;
	}
	@Override
	public void putAll(final Map<? extends K, ? extends V> m) {
		check();
	}
	@Override
	public void clear() {
		check();
	}
	@Override
	public Set<K> keySet() {
		check();
		return EMPTY_SET;
	}
	@Override
	public Collection<V> values() {
		check();
		return EMPTY_SET;
	}
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		check();
		return EMPTY_SET;
	}


	@Override
	public String toString() {
		check();
		return "{}";
	}
	@Override
	public boolean equals(final Object obj) {
		check();
		if(obj == null) return false;
		if(obj == this) return true;
		if(obj instanceof Map) return ((Map<?,?>)obj).isEmpty();
		return false;
	}
	@Override
	public int hashCode() {
		check();
		return 0;
	}
	
	public static class NoOp<K, V>
	extends DisabledMap<K, V> {
		@Override
		protected void check() {
		}
	}
	public static class Throwing<K, V>
	extends DisabledMap<K, V> {
		private final RuntimeException e;
		public Throwing(final RuntimeException e) { this.e = e; }
		@Override
		protected void check() {
			// The same exception instance is thrown on every call.
			throw e;
		}
	}
}
