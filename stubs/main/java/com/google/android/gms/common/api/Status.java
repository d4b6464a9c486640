// Stand-in for Google Play services' Status: the outcome code of a call, 0 meaning success.
package com.google.android.gms.common.api;

public final class Status {
	private final int statusCode;

	public Status(final int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() { return statusCode == 0; }

	public int getStatusCode() { return statusCode; }
}
