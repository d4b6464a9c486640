// Stand-in for Google Play Games' SnapshotMetadataChange: the description given to a committed save.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	private final String description;

	private SnapshotMetadataChange(final String description) {
		this.description = description;
	}

	public static final class Builder {
		private String description;

		public Builder setDescription(final String description) {
			this.description = description;
			return this;
		}

		public SnapshotMetadataChange build() { return new SnapshotMetadataChange(description); }
	}
}
