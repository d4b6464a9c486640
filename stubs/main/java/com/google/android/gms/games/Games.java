// Stand-in for Google Play Games' Games entry point: local saved games, an achievements screen and
// the one local player account.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Snapshots Snapshots = new Snapshots();
	public static final Achievements Achievements = new Achievements();

	private static final String ACCOUNT_NAME = "player@localhost";

	private Games() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every connection signs in to the same local account.
	 */
	public static String getCurrentAccountName(final GoogleApiClient client) { return ACCOUNT_NAME; }
}
