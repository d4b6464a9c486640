// Stand-in for Google Play Games' Snapshot: one opened save, whose contents change only in memory
// until Snapshots.commitAndClose stores them.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final String name;
	private byte[] contents;

	Snapshot(final String name, final byte[] contents) {
		this.name = name;
		this.contents = contents;
	}

	String getName() { return name; }

	public byte[] readFully() { return contents.clone(); }

	public boolean writeBytes(final byte[] content) {
		contents = content.clone();
		return true;
	}
}
