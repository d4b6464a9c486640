// Stand-in for Google Play Games' Snapshots (saved games): saves are kept by name in memory for the
// life of the process, and what is written and committed is what a later open reads.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved games of the local player. Every call answers at once.
 */
public class Snapshots {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	private static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
	private static final int STATUS_SUCCESS = 0;
	private static final int STATUS_SIGN_IN_REQUIRED = 4;

	private final Map<String, byte[]> saves = new HashMap<String, byte[]>();

	/**
	 * Opens the named save; one never committed opens empty (callers always ask to create it). Fails
	 * with a null snapshot while the client is not signed in.
	 */
	public synchronized PendingResult<OpenSnapshotResult> open(final GoogleApiClient client, final String name,
			final boolean createIfNotFound) {
		final byte[] saved = saves.get(name);
		final Snapshot snapshot = client.isConnected() ? new Snapshot(name, saved != null ? saved : new byte[0]) : null;
		final Status status = new Status(snapshot != null ? STATUS_SUCCESS : STATUS_SIGN_IN_REQUIRED);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() { return status; }

			@Override
			public Snapshot getSnapshot() { return snapshot; }
		});
	}

	/**
	 * Stores what was written to the snapshot under its name. The metadata is not kept.
	 */
	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(final GoogleApiClient client,
			final Snapshot snapshot, final SnapshotMetadataChange metadataChange) {
		final Status status = new Status(client.isConnected() ? STATUS_SUCCESS : STATUS_SIGN_IN_REQUIRED);
		if (status.isSuccess()) {
			saves.put(snapshot.getName(), snapshot.readFully());
		}
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
			@Override
			public Status getStatus() { return status; }
		});
	}

	public Intent getSelectSnapshotIntent(final GoogleApiClient client, final String title, final boolean allowAddButton,
			final boolean allowDelete, final int maxSnapshots) {
		return new Intent(ACTION_SELECT_SNAPSHOT);
	}

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
	}

	public interface CommitSnapshotResult extends Result {
	}
}
