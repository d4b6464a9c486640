package vax.util;

import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;

/**
 * <p>Keeps track of added {@link Disposable}s, providing methods to {@link #dispose()} any disposables
 * that have been added, and/or to {@link #dispose(Disposable) dispose} individual disposables upon request.
 * <p> {@link Disposable}s can be {@link #add(Disposable) added} or {@link #add(Disposable, Disposable...) bulk-added},
 * but not removed without disposing; there is also no methods to dispose specific disposables without
 * removing them from the manager.
 * @see Disposable
 * */
public class DisposableManager
implements Disposable {
	/**
	 * Set only after every managed disposable disposed without throwing. If one throws, this stays
	 * false and dispose() may be called again.
	 */
	private boolean disposed;
	private final HashSet<Disposable> managedDisposables = new HashSet<>();
	
	private void checkDisposed() {
		if(this.disposed) throw new IllegalStateException("already disposed");
	}
	public boolean isDisposed() {
		return this.disposed;
	}
	
	
	/**
	 * Dispose all currently managed {@code Disposable}s.
	 * @throws IllegalStateException if already disposed. */
	@Override
	public void dispose() {
		checkDisposed();
		disposeInternal();
	}
	private void disposeInternal() {
		// Iteration order follows the HashSet, so no disposal order is guaranteed. The set is not
		// cleared afterwards.
		for(final Disposable disposable : this.managedDisposables) disposable.dispose();
		this.disposed = true;
	}
	/**
	 * Dispose all currently managed {@code Disposable}s, but if already {@link #isDisposed() disposed},
	 * the method does nothing. */
	public void disposeIdempotent() {
		if(!disposed) disposeInternal();
	}
	
	
	/**
	 * Dispose single {@code Disposable}. 
	 * It is no longer managed after disposing. */
	public void dispose(final Disposable disposable) {
		// Has no disposed check and works on unmanaged disposables too. It is removed only after
		// disposing, so if dispose throws, it stays managed.
		disposable.dispose();
		managedDisposables.remove(disposable);
	}
	/** @see #dispose(Disposable)
	 * @see #add(Disposable, Disposable...) */
	public void dispose(final Disposable... disposables) {
		for(final Disposable disposable : disposables) {
			dispose(disposable);
		}
	}

	/**
	 * Rejects null, this manager itself, duplicates, and any add after disposal.
	 */
	public void add(final Disposable disposable) {
		checkDisposed();
		if(disposable == null)
			throw new NullPointerException();
		if(disposable == this)
			throw new IllegalArgumentException("trying to manage self");
		if(this.managedDisposables.contains(disposable))
			throw new IllegalStateException("Disposable is already managed by this manager");
		this.managedDisposables.add(disposable);
	}
	/** @see #add(Disposable) */
	public void add(final Disposable disposable0, final Disposable... disposables) {
		// The separate first parameter forces at least one disposable per call.
		add(disposable0);
		for(final Disposable disposable : disposables) {
			add(disposable);
		}
	}
	
	@Override
	public String toString() {
		return "disposed? " + this.disposed + " managedDisposables:\n" + this.managedDisposables;
	}
}
