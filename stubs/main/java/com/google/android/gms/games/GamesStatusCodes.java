// Stand-in for Google Play Games' GamesStatusCodes: the one code the launcher tests for.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	/**
	 * The save was changed elsewhere since it was opened. The local saves report it only while a
	 * test sets a conflict.
	 */
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

	private GamesStatusCodes() {
		throw new UnsupportedOperationException();
	}
}
