package vax.util;

/**
 * Called on the render thread once the awaited loading has finished.
 */
public interface LoadCompletionListener {
	void onLoadComplete();
}
