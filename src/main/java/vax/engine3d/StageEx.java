/*
 * A scene2d Stage whose default constructors share one lazily created SpriteBatchEx and shader
 * across all instances, and whose draw() renders the root actor with the camera's combined matrix.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class StageEx extends Stage
{
	private static final int DEFAULT_BATCH_SIZE = 1024;

	/**
	 * Shared by every StageEx built without an explicit batch, and created on first request.
	 */
	private static SpriteBatchEx defaultBatch;
	private static ShaderProgram defaultShader;

	public static ShaderProgram getDefaultShader()
	{
		if (defaultShader == null)
		{
			defaultShader = SpriteBatchEx.createDefaultShader();
		}
		return defaultShader;
	}

	public static SpriteBatchEx getDefaultBatch()
	{
		if (defaultBatch == null)
		{
			defaultBatch = new SpriteBatchEx(DEFAULT_BATCH_SIZE, getDefaultShader());
		}
		return defaultBatch;
	}

	/**
	 * The viewport matches the current screen size and stretches to fill it.
	 */
	public StageEx() {
		// -- note that we create a new ScalingViewport with the screen dimensions
		super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthoCameraEx()), getDefaultBatch());
	}

	public StageEx(Viewport viewport) {
		super(viewport, getDefaultBatch());
	}

	public StageEx (Viewport viewport, Batch batch) {
		super(viewport, batch);
	}

	@Override
	public void draw ()
	{
		Camera camera = getCamera();
		// The camera is updated before the visibility check, so it stays current even when nothing
		// is drawn.
		camera.update();

		if (!getRoot().isVisible()) return;
		Batch batch = getBatch();
		if (batch != null)
		{
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
			// A parent alpha of 1 draws the actor tree at full opacity.
			getRoot().draw(batch, 1);
			batch.end();
		}
	}


}
