// Stand-in for Google Play services' PendingResult. The local calls finish at once, so the result
// is already known when this is handed out.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(final R result) {
		this.result = result;
	}

	public R await() { return result; }

	/**
	 * The callback runs at once, on the calling thread.
	 */
	public void setResultCallback(final ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
