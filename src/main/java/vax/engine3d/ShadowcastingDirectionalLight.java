package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;

/**
 * DirectionalShadowLight whose shadow map can be cleared without rendering.
 */
public class ShadowcastingDirectionalLight extends DirectionalShadowLight {
	public ShadowcastingDirectionalLight(int shadowMapWidth, int shadowMapHeight, float shadowViewportWidth,
			float shadowViewportHeight, float shadowNear, float shadowFar) {
		super(shadowMapWidth, shadowMapHeight, shadowViewportWidth, shadowViewportHeight, shadowNear, shadowFar);
	}

	/** Clears the shadow map to (1, 1, 1, 1) like begin() does, so it holds no occluder. */
	public void clearFrameBuffer() {
		fbo.begin();
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		fbo.end();
	}
}
