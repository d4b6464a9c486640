/*
 * Builds a grid of 3D level tiles for a menu, one tile per level with icon overlays, and can
 * flatten the whole grid into one textured rectangle. The constructor loads the icon models.
 * start() lays out a table instance per level in rows of gridX, adds padlock, buy, stars-required,
 * score-digit and star overlays, and registers everything with an optional Engine3D.
 * usePreviewMode() must follow start(): it renders the grid once into a framebuffer and builds a
 * rectangle showing that image. Rendering and fading then use either the rectangle or the
 * individual instances, per useFboPrerender; purge() clears the layout so start() can run again.
 */
package com.solleza.beyondpool.ui3d;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.solleza.beyondpool.state.ObjNames;

import java.util.HashSet;

import vax.app.VaxApp;
import vax.engine3d.Engine3D;
import vax.engine3d.FrameBufferHandler;
import vax.engine3d.OrthoCameraEx;
import vax.engine3d.SimpleEngine3D;
import vax.engine3d.SortingAttribute;
import vax.engine3d.state.MtlAssetProvider;
import vax.font.BitmapFontEx;
import vax.math.MathUtils;
import vax.sys.MainLogger;
import vax.util.GfxUtils;

public class LevelPreview implements Disposable {

	/**
	 * Number of rows the last start() filled; stays 0 before start() and after a start() with no
	 * levels, which makes usePreviewMode() a no-op.
	 */
	private int yLines;
	private final int gridX;
	private final float strideX, strideY;
	private boolean disposed;

	private final Matrix4 defaultMatrix;
	private final HashSet<ModelInstance> modelInstances = new HashSet<ModelInstance>();
	private FrameBufferHandler frameBufferHandler;
	private Model previewModel;
	private ModelInstance previewModelInstance;
	private Engine3D engine3D;

	/**
	 * True only between usePreviewMode() and disablePreviewMode(); it decides whether rendering,
	 * fading and engine removal act on previewModelInstance or on modelInstances.
	 */
	private boolean useFboPrerender;

	private Model padlockModel;
	private Model starModel;
	private Model scoreModel;

	private Model radScoreModel;
	private Model starsRequiredModel;
	private Model shoppingCart;
	private Model starsRequiredBackgroundModel;

	/**
	 * The seven icon models loaded here belong to this object and are released only in dispose(),
	 * so they outlive purge() and repeated start() calls.
	 */
	public LevelPreview(Matrix4 defaultMatrix, int gridX, float strideX, float strideY) {
		this.gridX = gridX;
		this.defaultMatrix = defaultMatrix;
		this.strideX = strideX;
		this.strideY = strideY;

		final String iconsPath = VaxApp.getPathProvider().getMenuPath() + "icons/";
		final MtlAssetProvider mtlAssetProvider = VaxApp.getMenuAssetProvider();
		padlockModel = VaxApp.loadThinModel(iconsPath + "LevelPreview_Padlock.obj", mtlAssetProvider);
		starModel = VaxApp.loadThinModel(iconsPath + "LevelPreview_Star.obj", mtlAssetProvider);
		scoreModel = VaxApp.loadThinModel(iconsPath + "LevelPreview_Score.obj", mtlAssetProvider);
		radScoreModel = VaxApp.loadThinModel(iconsPath + "LevelPreview_RadScore.obj", mtlAssetProvider);
		starsRequiredModel = VaxApp.loadThinModel(iconsPath + "LevelPreview_StarsRequired.obj", mtlAssetProvider);
		shoppingCart = VaxApp.loadThinModel(iconsPath + "LevelPreview_Buy.obj", mtlAssetProvider);
		starsRequiredBackgroundModel = VaxApp.loadThinModel(iconsPath + "LevelPreview_StarsRequiredBackground.obj", mtlAssetProvider);
	}

	/**
	 * The translation is written after scaling, so it stays unscaled and centres the columns on x
	 * = 0: gridX 5 and strideX 2 give -4, so the columns fall at -4, -2, 0, 2 and 4.
	 */
	public static Matrix4 createDefaultMatrix4(final float scale, final int gridX, final float strideX) {
		final Matrix4 matrix = new Matrix4();
		matrix.scl(scale);
		matrix.val[Matrix4.M03] = -0.5f * (gridX - 1) * strideX;
		return matrix;
	}

	/**
	 * Same centring as the uniform variant, plus a fixed row origin startY and depth defaultZ
	 * written straight into the translation column.
	 */
	public static Matrix4 createDefaultMatrix4(final float scaleX, final float scaleY, final float scaleZ, final int gridX, final float strideX, final float startY, final float defaultZ) {
		final Matrix4 matrix = new Matrix4();
		matrix.scl(scaleX, scaleY, scaleZ);
		final float[] val = matrix.val;
		val[Matrix4.M03] = -0.5f * (gridX - 1) * strideX;
		val[Matrix4.M13] = startY;
		val[Matrix4.M23] = defaultZ;
		return matrix;
	}


	public LevelPreview(final float scale, final int gridX, final float strideX, final float strideY, final float startY, final float defaultZ) {
		this(createDefaultMatrix4(scale, scale, scale, gridX, strideX, startY, defaultZ), gridX, strideX, strideY);
	}

	public LevelPreview(final float scale, final int gridX, final float strideX, final float strideY) {
		this(createDefaultMatrix4(scale, gridX, strideX), gridX, strideX, strideY);
	}

	private void checkDisposed() {
		if (disposed)
			throw new IllegalStateException("already disposed");
	}

	/**
	 * Puts a SortingAttribute with the given offset on every part's material; start() uses these
	 * offsets to layer tiles and overlays.
	 */
	private void applyDepthFix(final Iterable<Node> nodes, final float offset) {
		for (final Node n : nodes) {
			for (final NodePart np : n.parts) {
				np.material.set(new SortingAttribute(offset, true));
			}
		}
	}

	/**
	 * Each instance made here is tracked in modelInstances, so it is registered, rendered, faded
	 * and removed together with the level tiles.
	 */
	private ModelInstance createModelInstance(final Model model, final Matrix4 transform, final float depth) {
		final ModelInstance mi = new ModelInstance(model);
		mi.transform.set(transform);
		applyDepthFix(mi.nodes, depth);
		modelInstances.add(mi);
		return mi;
	}

	public int start(final Iterable<LevelPreviewModel> levelModels, final Model tableModel) {
		return start(levelModels, tableModel, null);
	}

	/**
	 * Throws if a previous layout is still present; purge() must run between two calls. Returns
	 * the number of rows used, and also stores it in yLines.
	 */
	public int start(final Iterable<LevelPreviewModel> levelModels, final Model tableModel, final Engine3D engine3D) {
		checkDisposed();
		if (this.engine3D != null || !modelInstances.isEmpty())
			throw new IllegalStateException("already started; call purge() first");

		this.engine3D = engine3D;

		final BitmapFontEx bitmapFont = VaxApp.getBitmapFont("LevelPreviewScoreDefault");
		final BitmapFontEx.BitmapFontDataEx bitmapFontData = bitmapFont.getData();
		final Texture fontTexture = bitmapFont.getRegion().getTexture();

		final int CACHE_SIZE = 256;
		final int REQUIRED_SCORE_NODES = 5;

		// Texture attributes for one glyph region per char code 0 to 255; codes with no glyph stay
		// null.
		final TextureAttribute[] textureAttributeCache = new TextureAttribute[CACHE_SIZE];
		for (int i = 0; i < CACHE_SIZE; i++) {
			final BitmapFontEx.GlyphEx glyph = bitmapFontData.getGlyph((char)i);
			if (glyph != null)
				textureAttributeCache[i] = new TextureAttribute(TextureAttribute.Diffuse, new TextureRegion(fontTexture, glyph.u, glyph.v, glyph.u2, glyph.v2));
		}

		// x is the column and yLines the current row, counted from 1.
		int x = 0;
		yLines = 1;
		final int radScore = VaxApp.getGameState().calcRadScore();

		for (final LevelPreviewModel lpm : levelModels) {
			final int score = lpm.getScore(); 

			final ModelInstance tableMI = new ModelInstance(lpm.getLevelModel());

			final Matrix4 trans = tableMI.transform;
			trans.set(defaultMatrix);

			final float[] val = trans.val;
			// Offsets from the default matrix by column and row: with x = 1 and yLines = 1, the
			// tile moves one strideX right and one strideY from the row origin.
			val[Matrix4.M03] += strideX * x;
			val[Matrix4.M13] += strideY * yLines;

			// rotate() multiplies on the right, so the tilt acts in the tile's own space after the
			// grid offset.
			trans.rotate(Vector3.X, 90);

			// The surface and the table sort at -1000000, the icons at 1000000, the badge
			// background at 1001000 and its foreground at 1002000, giving a fixed back-to-front
			// layering.
			applyDepthFix(GfxUtils.getNodes(tableMI, ObjNames.SURFACE.getName()), -1000000f);

			modelInstances.add(tableMI);

			createModelInstance(tableModel, trans, -1000000f);

			// isBought() is tested first, so an unbought level shows only the buy badge, whether
			// or not it is locked. The star overlay below is added in every case.
			if (!lpm.isBought()) {
				// The stars-required and buy badges appear only on the first tile of each row.
				if (x == 0) {
					createModelInstance(starsRequiredBackgroundModel, trans, 1001000f);
					createModelInstance(shoppingCart, trans, 1002000f);
				}
			} else if (lpm.isLocked()) {
				createModelInstance(padlockModel, trans, 1000000f);

				if (x == 0) {
					createModelInstance(starsRequiredBackgroundModel, trans, 1001000f);
					final ModelInstance starsRequiredMI = createModelInstance(starsRequiredModel, trans, 1002000f);

					// Converts column and row to a 1-based level number: with gridX 5, the first
					// tile of row 3 is level 11.
					final int[] scores = MathUtils.toDigits(VaxApp.getGameState().calcStarsRequired((yLines -1) * gridX + x + 1));
					final int scoreLen = scores.length; 

					Material mat;
					for (final Node n : starsRequiredMI.nodes) {
						final String id = n.id;
						final char c = id.charAt(0);
						if (c == '_') {
							// fixed glyph: the character after '_' selects the texture
							final NodePart p = n.parts.first();
							p.material = (mat = p.material.copy());
							mat.set(textureAttributeCache[id.charAt(1)]);

						} else if (c >= '1' && c <= '9') {
							final NodePart p = n.parts.first();
							final int nodeNr = n.id.charAt(n.id.length() - 1) - '0';
							p.material = (mat = p.material.copy());
							mat.set(textureAttributeCache[nodeNr <= scoreLen ? scores[nodeNr - 1] + '0' : ' '] );
						}
					}
				}

			} else if (score > 0) {
				// Scores below the game state's radScore use scoreModel; equal or higher scores
				// use radScoreModel.
				final ModelInstance scoreMI = createModelInstance(score < radScore ? scoreModel : radScoreModel, trans, 1000000f);

				final int[] scores = MathUtils.toDigits(score);
				final int scoreLen = scores.length; 
				// Only five digit nodes exist, so a score with more digits is rejected.
				if (scoreLen > REQUIRED_SCORE_NODES)
					throw new IllegalArgumentException("scoreLen [" + scoreLen + "] > REQUIRED_SCORE_NODES [" + REQUIRED_SCORE_NODES + "] for score '" + lpm.getScore() + "'");

				int nodesSet = 0;
				int nodesVisible = 0;
				Material mat;
				// With a 3-digit score, nodes 1 to 3 get that digit's glyph and nodes 4 and 5 are
				// disabled. The loop stops after five nodes. The check afterwards fails if the
				// model lacks a node for one of the digit positions.
				for (final Node n : scoreMI.nodes) {
					final int nodeNr = n.id.charAt(n.id.length() - 1) - '0';
					if (nodeNr < 1 || nodeNr > REQUIRED_SCORE_NODES)
						throw new IllegalArgumentException("invalid nodeNr '" + nodeNr + "' < 1 or > REQUIRED_SCORE_NODES [" + REQUIRED_SCORE_NODES + "]");

					final NodePart p = n.parts.first();
					if (nodeNr <= scoreLen) {
						p.material = (mat = p.material.copy());
						mat.set(textureAttributeCache[scores[nodeNr - 1] + '0']);
						nodesVisible++;
					} else
						p.enabled = false;

					if (++nodesSet == REQUIRED_SCORE_NODES)
						break;
				}

				if (nodesVisible != scoreLen)
					throw new IllegalArgumentException("nodesSet [" + nodesSet + "] != scoreLen [" + scoreLen + "]");
			}

			if (lpm.isStarred()) {
				createModelInstance(starModel, trans, 1000000f);
			}

			// Wraps to the next row after gridX tiles.
			if (++x == gridX) {
				x = 0;
				++yLines;
			}
		}

		// When the last row is exactly full, the wrap has already counted an empty extra row, so
		// it is taken back. With gridX 5 and 10 levels yLines goes 3 to 2; with no levels it goes
		// 1 to 0.
		if (x == 0)
			--yLines;

		// Any existing prerendered image shows the old layout, so it is dropped.
		if (previewModel != null)
			disablePreviewMode();

		if (engine3D != null) {
			for (final ModelInstance mi : modelInstances) {
				engine3D.addModelInstance(mi);
			}
		}

		return yLines;
	}

	private void render_internal(final SimpleEngine3D simpleEngine3D) {
		for (final ModelInstance mi : modelInstances) {
			simpleEngine3D.render(mi);
		}
	}

	/**
	 * The camera looks at the band from 0.5*strideY to y+0.5*strideY; usePreviewMode passes viewY
	 * as -y, which puts the camera's y at the band's middle, 0.5*(strideY+y). The near and far
	 * planes at -1 and 1 keep only a thin slab around z = 0.
	 */
	private void renderPreview(final SimpleEngine3D simpleEngine3D, final float viewX, final float viewY) {
		simpleEngine3D.setCameraMode(SimpleEngine3D.CameraMode.ORTHO);
		simpleEngine3D.begin();
		final OrthoCameraEx ocx = simpleEngine3D.getOrthoCameraEx();
		ocx.viewportWidth = viewX;
		ocx.viewportHeight = viewY;
		ocx.near = -1.0f;
		ocx.far = 1.0f;
		ocx.position.set(0f, 0.5f * (strideY - viewY), 0f); 
		ocx.update();

		render_internal(simpleEngine3D);

		simpleEngine3D.end(); 
	}

	/**
	 * Precondition: start() has run and no preview exists yet. A layout with zero rows returns
	 * without entering preview mode.
	 */
	public void usePreviewMode(final SimpleEngine3D simpleEngine3D) {
		if (previewModel != null)
			throw new IllegalStateException("already enabled; purge() first");

		if (yLines == 0)
			return;

		useFboPrerender = true;

		final float x = strideX * gridX;
		final float y = strideY * yLines;

		// Requested size in abstract units, 2 per column and 3 per row, scaled by display density;
		// the configured strategy turns it into pixel dimensions.
		final float width = gridX * 2f;
		final float height = yLines * 3f;
		final float densityFactor = 64f * VaxApp.getDisplayScale();

		final FrameBufferHandler.IntSize intSize = VaxApp.getEngineSettings().getFboSizeStrategy().apply(width, height, densityFactor);
		MainLogger.debug("FBO size: ", intSize);
		frameBufferHandler = new FrameBufferHandler(Pixmap.Format.RGBA8888, intSize, 1f);
		frameBufferHandler.setManagedTexture(false);

		frameBufferHandler.begin();
		{
			renderPreview(simpleEngine3D, x, -y);
		}
		frameBufferHandler.end();

		// The framebuffer is released once the image is drawn; createMaterial() then provides a
		// material for the captured image, and the handler itself is disposed in
		// disablePreviewMode().
		frameBufferHandler.disposeFrameBuffer();
		final Material material = frameBufferHandler.createMaterial();
		material.set(ColorAttribute.createDiffuse(1f, 1f, 1f, 1f));

		// The rectangle covers the same band the camera captured: with gridX 5, strideX 2, yLines
		// 2 and strideY 3, it spans x from -5 to 5 and y from 1.5 to 7.5, facing +Z.
		final float topY = 0.5f * strideY;
		final float mbX = 0.5f * x;
		final float mbY = y + topY;
		final float mbZ = 0f;

		final ModelBuilder mb = new ModelBuilder();
		mb.begin();

		final MeshPartBuilder mpb = mb.part("rect", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);
		mpb.rect(-mbX, mbY, mbZ, mbX, mbY, mbZ, mbX, topY, mbZ, -mbX, topY, mbZ, 0.0f, 0.0f, 1.0f);
		previewModel = mb.end();
		previewModelInstance = new ModelInstance(previewModel);

		if (engine3D != null)
			engine3D.addModelInstance(previewModelInstance);
	}

	public boolean isInPreviewMode() {
		return previewModel != null;
	}

	/**
	 * Each step is guarded, so calling it when preview mode is off only resets the flag.
	 */
	public void disablePreviewMode() {
		if (previewModel != null) {
			if (engine3D != null)
				engine3D.removeModelInstance(previewModelInstance);
			previewModel.dispose();
			previewModel = null;
		}

		if (frameBufferHandler != null) {
			frameBufferHandler.dispose();
			frameBufferHandler = null;
		}

		useFboPrerender = false;
	}

	/**
	 * Passing true requires preview mode to be active, since it renders previewModelInstance.
	 */
	public void renderWith(final SimpleEngine3D simpleEngine3D, final boolean useFboPrerender) {
		if (useFboPrerender)
			simpleEngine3D.render(previewModelInstance);
		else
			render_internal(simpleEngine3D);
	}

	public void renderWith(final SimpleEngine3D simpleEngine3D) {
		renderWith(simpleEngine3D, useFboPrerender);
	}

	/**
	 * Each instance gets its own tween, but only the last one created is returned; with no
	 * instances the result is null.
	 */
	public Tween fadeIn() {
		Tween tween = null;

		if (useFboPrerender)
			tween = GfxUtils.fadeInFromZero(previewModelInstance);
		else
			for (final ModelInstance modelInstance : modelInstances) {
				tween = GfxUtils.fadeInFromZero(modelInstance);
			}

		return tween;
	}

	public Tween fadeOut() {
		Tween tween = null;

		if (useFboPrerender)
			tween = GfxUtils.fadeOut(previewModelInstance);
		else
			for (final ModelInstance modelInstance : modelInstances) {
				tween = GfxUtils.fadeOut(modelInstance);
			}

		return tween;
	}


	/**
	 * Only removes instances from the engine; the tracked set itself is kept.
	 */
	private void disableInEngine3D() {
		if (engine3D != null) {
			if (useFboPrerender)
				engine3D.removeModelInstance(previewModelInstance);
			for (final ModelInstance mi : modelInstances)
				engine3D.removeModelInstance(mi);
		}
	}

	/**
	 * After this, start() may run again. The icon models remain loaded.
	 */
	public void purge() {
		disableInEngine3D();

		if (useFboPrerender)
			disablePreviewMode();

		modelInstances.clear();
		engine3D = null;
	}


	/**
	 * A second call throws. Only the icon models and the preview resources are released here; the
	 * level and table models passed to start() are not disposed.
	 */
	@Override
	public void dispose() {
		checkDisposed();		
		disposed = true;
		disableInEngine3D();

		if (useFboPrerender) {
			if (previewModel != null)
				previewModel.dispose();

			if (frameBufferHandler != null)
				frameBufferHandler.dispose();
		}

		padlockModel.dispose();
		starModel.dispose();
		scoreModel.dispose();
		radScoreModel.dispose();
		starsRequiredModel.dispose();
		starsRequiredBackgroundModel.dispose();
		shoppingCart.dispose();
	}
}
