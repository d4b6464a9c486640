/*
 * Answers GL queries with fixed values and hands out ids from one counter, ignoring which object,
 * shader or target each call names.
 */
package com.solleza.beyondpool.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the device's OpenGL ES 2.0 driver. Under Robolectric GLES20 calls do nothing; this
 * shadow answers the queries libGDX makes so that shaders compile and link, objects get ids and frame
 * buffers are complete. Nothing is ever drawn. Registered in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGLES20Host {
	/**
	 * All object kinds draw ids from this one counter, so ids never repeat across kinds, whereas a
	 * driver numbers buffers, textures and frame buffers each on their own.
	 */
	private static final AtomicInteger lastId = new AtomicInteger();
	private static final int MAX_SIZE = 4096, MAX_UNITS = 16;

	@Implementation
	protected static int glCreateShader(int type) { return lastId.incrementAndGet(); }

	@Implementation
	protected static int glCreateProgram() { return lastId.incrementAndGet(); }

	@Implementation
	protected static void glGenBuffers(int n, int[] ids, int offset) { generate(n, ids, offset); }

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer ids) { generate(n, ids); }

	@Implementation
	protected static void glGenFramebuffers(int n, int[] ids, int offset) { generate(n, ids, offset); }

	@Implementation
	protected static void glGenFramebuffers(int n, IntBuffer ids) { generate(n, ids); }

	@Implementation
	protected static void glGenRenderbuffers(int n, int[] ids, int offset) { generate(n, ids, offset); }

	@Implementation
	protected static void glGenRenderbuffers(int n, IntBuffer ids) { generate(n, ids); }

	@Implementation
	protected static void glGenTextures(int n, int[] ids, int offset) { generate(n, ids, offset); }

	@Implementation
	protected static void glGenTextures(int n, IntBuffer ids) { generate(n, ids); }

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		params[offset] = pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0;
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
		params[offset] = programValue(pname);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), programValue(pname));
	}

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		params[offset] = integerValue(pname);
		if (pname == GLES20.GL_MAX_VIEWPORT_DIMS) params[offset + 1] = MAX_SIZE;
	}

	@Implementation
	protected static void glGetIntegerv(int pname, IntBuffer params) {
		params.put(params.position(), integerValue(pname));
		if (pname == GLES20.GL_MAX_VIEWPORT_DIMS) params.put(params.position() + 1, MAX_SIZE);
	}

	@Implementation
	protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0 (host)" : name == GLES20.GL_EXTENSIONS ? "" : "host";
	}

	@Implementation
	protected static String glGetShaderInfoLog(int shader) { return ""; }

	@Implementation
	protected static String glGetProgramInfoLog(int program) { return ""; }

	private static void generate(int n, int[] ids, int offset) {
		for (int i = 0; i < n; i++) ids[offset + i] = lastId.incrementAndGet();
	}

	private static void generate(int n, IntBuffer ids) {
		for (int i = 0; i < n; i++) ids.put(ids.position() + i, lastId.incrementAndGet());
	}

	private static int programValue(int pname) {
		return pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS ? GLES20.GL_TRUE : 0;
	}

	/**
	 * Any unlisted name reads as 0, where a driver would report its real limit.
	 */
	private static int integerValue(int pname) {
		switch (pname) {
		case GLES20.GL_MAX_VIEWPORT_DIMS:
		case GLES20.GL_MAX_TEXTURE_SIZE:
		case GLES20.GL_MAX_RENDERBUFFER_SIZE:
			return MAX_SIZE;
		case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS:
		case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
		case GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
		case GLES20.GL_MAX_VERTEX_ATTRIBS:
			return MAX_UNITS;
		default:
			return 0;
		}
	}
}
