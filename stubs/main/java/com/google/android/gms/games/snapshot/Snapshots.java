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
	private static final int STATUS_SNAPSHOT_CONFLICT = 4004;

	private final Map<String, byte[]> saves = new HashMap<String, byte[]>();
	private String conflict;

	/**
	 * For tests: the named save was changed on another device. Until resolveConflict, opening it
	 * answers STATUS_SNAPSHOT_CONFLICT with the saved contents, and a commit stores nothing.
	 */
	public synchronized void setConflict(final String name) { conflict = name; }

	/**
	 * Opens the named save; one never committed opens empty (callers always ask to create it). Fails
	 * with a null snapshot while the client is not signed in.
	 */
	public synchronized PendingResult<OpenSnapshotResult> open(final GoogleApiClient client, final String name,
			final boolean createIfNotFound) {
		final byte[] saved = saves.get(name);
		final Snapshot snapshot = client.isConnected() ? new Snapshot(name, saved != null ? saved : new byte[0]) : null;
		final Status status = new Status(snapshot == null ? STATUS_SIGN_IN_REQUIRED
				: name.equals(conflict) ? STATUS_SNAPSHOT_CONFLICT : STATUS_SUCCESS);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() { return status; }

			@Override
			public Snapshot getSnapshot() { return snapshot; }

			@Override
			public String getConflictId() { return status.getStatusCode() == STATUS_SNAPSHOT_CONFLICT ? name : null; }
		});
	}

	/**
	 * Stores the snapshot's contents as the resolution of the conflict and ends it.
	 */
	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(final GoogleApiClient client,
			final String conflictId, final Snapshot snapshot) {
		if (conflictId.equals(conflict) && client.isConnected()) {
			saves.put(snapshot.getName(), snapshot.readFully());
			conflict = null;
		}
		return open(client, snapshot.getName(), true);
	}

	/**
	 * Stores what was written to the snapshot under its name. The metadata is not kept.
	 */
	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(final GoogleApiClient client,
			final Snapshot snapshot, final SnapshotMetadataChange metadataChange) {
		final Status status = new Status(!client.isConnected() ? STATUS_SIGN_IN_REQUIRED
				: snapshot.getName().equals(conflict) ? STATUS_SNAPSHOT_CONFLICT : STATUS_SUCCESS);
		if (status.isSuccess()) {
			saves.put(snapshot.getName(), snapshot.readFully());
		}
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
			@Override
			public Status getStatus() { return status; }
		});
	}

	/**
	 * Closes an opened snapshot without storing what was written to it.
	 */
	public void discardAndClose(final GoogleApiClient client, final Snapshot snapshot) {
	}

	public Intent getSelectSnapshotIntent(final GoogleApiClient client, final String title, final boolean allowAddButton,
			final boolean allowDelete, final int maxSnapshots) {
		return new Intent(ACTION_SELECT_SNAPSHOT);
	}

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();

		String getConflictId();
	}

	public interface CommitSnapshotResult extends Result {
	}
}
