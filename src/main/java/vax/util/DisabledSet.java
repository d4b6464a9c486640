/*
 * Set that never holds elements. Every method first calls check(), then answers as an empty set
 * would, with add, remove and the bulk changes returning false. NoOp leaves check() empty, so the
 * set is a silent, permanently empty sink. Throwing throws its constructor's exception on every
 * call, so even toString and hashCode fail.
 */
package vax.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public abstract class DisabledSet<E>
implements Set<E> {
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
	public boolean contains(final Object o) {
		check();
		return false;
	}
	@Override
	public Iterator<E> iterator() {
		check();
		return Collections.emptyIterator();
	}
	@Override
	public Object[] toArray() {
		check();
		return new Object[0];
	}
	@Override
	public <T> T[] toArray(final T[] a) {
		check();
		// With zero elements, the slot right after the last element is index 0, so a non-empty
		// array gets null there. The caller's array is returned as is, and no new array is
		// allocated.
		if(a.length > 0) a[0] = null;
		return a;
	}
	@Override
	public boolean add(final E e) {
		check();
		return false;
	}
	@Override
	public boolean remove(final Object o) {
		check();
		return false;
	}
	@Override
	public boolean containsAll(final Collection<?> c) {
		check();
		return false;
	}
	@Override
	public boolean addAll(final Collection<? extends E> c) {
		check();
		return false;
	}
	@Override
	public boolean retainAll(final Collection<?> c) {
		check();
		return false;
	}
	@Override
	public boolean removeAll(final Collection<?> c) {
		check();
		return false;
	}
	@Override
	public void clear() {
		check();
	}
	@Override
	public String toString() {
		check();
		return "{}";
	}
	@Override
	public int hashCode() {
		check();
		return 0;
	}
	@Override
	public boolean equals(final Object obj) {
		check();
		if(obj == null) return false;
		if(obj == this) return true;
		if(obj instanceof Collection) return ((Collection<?>)obj).isEmpty();
		return false;
	}
	
	
	public static class NoOp<E>
	extends DisabledSet<E> {
		@Override
		protected void check() {
		}
	}
	public static class Throwing<E>
	extends DisabledSet<E> {
		private final RuntimeException e;
		public Throwing(final RuntimeException e) { this.e = e; }
		@Override
		protected void check() {
			throw e;
		}
	}
}
