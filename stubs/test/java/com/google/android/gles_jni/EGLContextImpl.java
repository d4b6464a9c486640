// Stand-in for Android's native EGL context (com.google.android.gles_jni): the real one makes a JNI
// GL object when created, which the host JVM cannot load. Plain class, ahead of android-all on the
// test class path.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	final long context;

	public EGLContextImpl(final long context) {
		this.context = context;
	}

	/**
	 * Nothing draws through EGL on the host.
	 */
	@Override
	public GL getGL() { return null; }
}
