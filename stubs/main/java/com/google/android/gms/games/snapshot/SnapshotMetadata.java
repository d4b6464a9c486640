// Stand-in for Google Play Games' SnapshotMetadata: the save picker's answer, never read here.
package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

public interface SnapshotMetadata extends Parcelable {
}
