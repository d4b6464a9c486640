// Stand-in for Google Play services' Result: anything a Play services call answers with.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
