package com.solleza.beyondpool.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the GL thread's event queue: the host has no GL thread that draws, so queued events
 * (libGDX's pause frame) run at once on the calling thread. Registered in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewHost extends ShadowGLSurfaceView {
	@Implementation
	protected void queueEvent(Runnable r) {
		r.run();
	}
}
