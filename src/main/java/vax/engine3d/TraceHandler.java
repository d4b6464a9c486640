/*
 * Records a moving position as a fading trace, with a no-op default and a frame-buffer
 * implementation. Callers call begin to start, then drawTrace with each new position while active,
 * and fade on each frame they are not drawing; end stops drawing without clearing. FrameBuffered
 * draws line segments from the previous position into a FrameBufferHandler that is set on the
 * material of a surface model added to the current world. It also periodically renders a fader
 * model that lowers the buffer's alpha, slowly during drawing and faster after an idle delay.
 * Settings, taken from the current world descriptor, supplies the widths, colors, alphas and frame
 * counts.
 */
package vax.engine3d;

import static com.badlogic.gdx.Gdx.gl;
import static com.badlogic.gdx.graphics.GL20.GL_BLEND;
import static com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT;
import static com.badlogic.gdx.graphics.GL20.GL_DEPTH_TEST;
import static com.badlogic.gdx.graphics.GL20.GL_ONE;
import static com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA;
import static com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA;
import static com.badlogic.gdx.graphics.GL20.GL_ZERO;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.solleza.beyondpool.game.WorldManager;
import com.solleza.beyondpool.state.WorldDescriptor;

import vax.app.VaxApp;
import vax.math.BoundingBoxEx;
import vax.sys.MainLogger;
import vax.util.GfxUtils;

public interface TraceHandler extends Disposable {
	/**
	 * Adapter is abstract, so the shared no-op instance is an empty anonymous subclass that is
	 * never active.
	 */
	TraceHandler NO_OP = new Adapter() {};
	
	/** To be called when the position is recorded for the first time. */
	void begin(Vector3 position);
	
	/** Use if the position must not be recorded for the first time (i.e. continuing previous draw). */
	void begin();
	
	void end();
	
	boolean isActive();
	
	void drawTrace(Vector3 position);
	
	void resetTrace();
	
	/** E.g. to restart the fading counter. */
	void resetFadeCounter();
	
	/** To be called repeatedly while not drawing. */
	void fade();
	

	

	/**
	 * Every method is empty and isActive returns false, so subclasses override only what they
	 * need.
	 */
	public abstract static class Adapter implements TraceHandler {
		@Override
		public void begin(Vector3 position) {}
		
		@Override
		public void begin() {}
		
		@Override
		public void end() {}
		
		@Override
		public boolean isActive() {
			return false;
		}
		
		@Override
		public void drawTrace(Vector3 position) {}
		
		@Override
		public void resetTrace() {}
		
		@Override
		public void resetFadeCounter() {}
		
		@Override
		public void fade() {}
		
		@Override
		public void dispose() {}
	}
	

	

	/**
	 * The fields are private with no getters, so only code inside TraceHandler, such as
	 * FrameBuffered, can read them.
	 */
	public static class Settings {
		public Settings(float surfaceTexDensityFactor,
				float traceWidth,
				float traceY,
				float fbmAlpha,
				float moveFaderAlpha,
				float stopFaderAlpha,
				int moveFaderCounterDivisor,
				int stopFaderCounterDivisor,
				int stopFaderDelayFrames,
				Color traceColor) {
			this.surfaceTexDensityFactor = surfaceTexDensityFactor;
			this.traceWidth = traceWidth;
			this.traceY = traceY;
			this.fbmAlpha = fbmAlpha;
			this.moveFaderAlpha = moveFaderAlpha;
			this.stopFaderAlpha = stopFaderAlpha;
			this.moveFaderCounterDivisor = moveFaderCounterDivisor;
			this.stopFaderCounterDivisor = stopFaderCounterDivisor;
			this.stopFaderDelayFrames = stopFaderDelayFrames;
			this.traceColor = traceColor;
		}
		
		public Settings() {
			// Defaults: density factor 2, width 0.75, height 0.05, buffer alpha 0.8, slow fade
			// alpha 0.995, fast fade alpha 0.95, both divisors 4, a 60-frame idle delay, and dark
			// gray at alpha 0.8.
			this(2f, 0.75f, 0.05f, 0.8f, 0.995f, 0.95f, 4, 4, 60, new Color(0.2f, 0.2f, 0.2f, 0.8f));
		}
		
		private float surfaceTexDensityFactor;
		private float traceWidth;
		private float traceY;
		private float fbmAlpha;
		private float moveFaderAlpha;
		private float stopFaderAlpha;
		private int moveFaderCounterDivisor;
		private int stopFaderCounterDivisor;
		private int stopFaderDelayFrames;
		private Color traceColor;
	}
	

	

	@SuppressWarnings("unused")
	public static class FrameBuffered implements TraceHandler {
		
		public FrameBuffered(float x, float y, WorldManager worldManager) {
			this.worldManager = worldManager;
			WorldDescriptor wd = worldManager.getCurrentWorldDescriptor();
			settings = wd.getTraceHandlerSettings();
			
			RenderContextEx renderContextEx = new RenderContextEx();
			fadeBatch = new ModelBatchEx(renderContextEx, new ShaderProviderEx("miniColor"));
			// These factors keep the destination RGB (ZERO, ONE) and multiply the destination
			// alpha by the source alpha (ZERO, SRC_ALPHA). Fader passes therefore shrink stored
			// alpha geometrically instead of darkening colors.
			renderContextEx.setDefaultBlendFuncSeparate(GL_ZERO, GL_ONE, GL_ZERO, GL_SRC_ALPHA);
			
			Model traceSurface = wd.getModelTraceSurface();
			traceSurfaceInstance = new ModelInstance(traceSurface);
			traceSurfaceInstance.materials.first().set(new SortingAttribute(Float.NEGATIVE_INFINITY));
			traceFaderInstance = new ModelInstance(traceSurface);
			fastFadeMaterial = GfxUtils.createAlphaMaterial(settings.stopFaderAlpha);
			slowFadeMaterial = GfxUtils.createAlphaMaterial(settings.moveFaderAlpha);
			setFaderMaterial(fastFadeMaterial);
			traceNodePart = traceSurfaceInstance.nodes.first().parts.first();
			
			traceCamera = new OrthoTopCamera(x, y);
			
			// The buffer size comes from the engine's size strategy, given the surface extent and
			// a density of the factor times the display scale, e.g. 2 × 1 = 2 with defaults.
			FrameBufferHandler.IntSize intSize = VaxApp.getEngineSettings().getFboSizeStrategy().apply(x, y,
					settings.surfaceTexDensityFactor * VaxApp.getDisplayScale());
			
			MainLogger.debug("FBO size: ", intSize);
			
			fbh = new FrameBufferHandler(frameBufferFormat, intSize, settings.fbmAlpha);
			
			fbh.setOnMaterial(traceNodePart.material);
			
			traceSurfaceInstance.transform.setToTranslation(-0.1f, settings.traceY, -0.1f);
			// The fader sits at three times the trace height (0.15 against 0.05 with defaults),
			// above the surface it covers.
			traceFaderInstance.transform.setToTranslation(-0.1f, settings.traceY * 3, -0.1f);
			worldManager.getCurrentWorldEngine3D().addModelInstance(traceSurfaceInstance, ShadowFlags.NO_SHADOW);
			
			primitiveRenderer = new PrimitiveRenderer(traceCamera);
			// The start point is the lastPosition object itself, which drawTrace updates in place
			// with set rather than replacing. The end point is assigned on each draw.
			traceLine = new Primitive.Line(lastPosition, null);
			
			primitiveRenderer.add(traceLine);
		}
		
		public FrameBuffered(BoundingBoxEx bb, WorldManager worldManager) {
			this(bb.getWidth(), bb.getDepth(), worldManager);
		}
		
		private void setFaderMaterial(Material material) {
			traceFaderInstance.nodes.first().parts.first().material = material;
		}
		
		@Override
		public void begin(Vector3 position) {
			// Calls made while already active are ignored, so a repeated begin does not move the
			// start point.
			if (!active) {
				setLastPosition(position);
				begin();
			}
		}
		
		@Override
		public void begin() {
			active = true;
		}
		
		@Override
		public void end() {
			active = false;
		}
		
		@Override
		public boolean isActive() {
			return active;
		}
		
		protected void setLastPosition(Vector3 position) {
			setLastPosition(position.x, position.y, position.z);
		}
		
		protected void setLastPosition(float x, float y, float z) {
			lastPosition.set(x, y, z);
		}
		
		@Override
		public void drawTrace(Vector3 position) {
			// Every call, even while inactive, restarts the idle count that fade() checks.
			stopFaderCounter = 0;
			
			if (active) {
				// Stores the caller's vector reference, not a copy.
				traceLine.p2 = position;
				traceLine.width = settings.traceWidth;
				traceLine.color1 = settings.traceColor;
				traceLine.color2 = settings.traceColor;
				
				gl.glDisable(GL_DEPTH_TEST);
				gl.glEnable(GL_BLEND);
				
				fbh.begin();
				
				moveFaderCounter++;
				// With the default divisor 4, the slow fader runs on every fourth active draw.
				if (moveFaderCounter >= settings.moveFaderCounterDivisor) {
					// move fader - fade slower while the trace is still being drawn
					setFaderMaterial(slowFadeMaterial);
					fadeBatch.begin(traceCamera);
					fadeBatch.render(traceFaderInstance);
					fadeBatch.end();
					moveFaderCounter = 0;
				}
				
				// draw the trace
				gl.glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
				primitiveRenderer.render();
				
				fbh.end();
				
				// The next segment starts where this one ended.
				lastPosition.set(position);
			}
		}
		
		@Override
		public void resetTrace() {
			fbh.begin();
			gl.glClearColor(0f, 0f, 0f, 0f);
			// Clears to transparent black, which erases the whole trace.
			gl.glClear(GL_COLOR_BUFFER_BIT);
			fbh.end();
		}
		
		@Override
		public void dispose() {
			// Removes the surface instance from the world before its buffer is disposed.
			worldManager.getCurrentWorldEngine3D().removeModelInstance(traceSurfaceInstance);
			fbh.dispose();
			fadeBatch.dispose();
			primitiveRenderer.dispose();
		}
		
		@Override
		public void resetFadeCounter() {
			stopFaderCounter = 0;
		}
		
		@Override
		public void fade() {
			stopFaderCounter++;
			
			// Fades on multiples of the divisor from the delay up to delay + divisor ×
			// STOP_FADER_MAX. With defaults that is 60, 64, … 1084, i.e. 257 passes; after that
			// nothing renders until drawTrace or resetFadeCounter zeroes the count.
			if (stopFaderCounter >= settings.stopFaderDelayFrames
					&& stopFaderCounter % settings.stopFaderCounterDivisor == 0
					&& stopFaderCounter <= settings.stopFaderDelayFrames
							+ settings.stopFaderCounterDivisor * STOP_FADER_MAX) { // if stopped for too long don't render anymore
				fbh.begin();
				gl.glDisable(GL_DEPTH_TEST);
				gl.glEnable(GL_BLEND);
				
				// fade out - no trace is being drawn so do it faster
				setFaderMaterial(fastFadeMaterial);
				fadeBatch.begin(traceCamera);
				fadeBatch.render(traceFaderInstance);
				fadeBatch.end();
				// The slow fade restarts its count, so it comes a full divisor of draws after drawing
				// resumes.
				moveFaderCounter = 0;
				fbh.end();
			}
		}
		
	  private static final int STOP_FADER_MAX = 256;
		
		private static final Pixmap.Format frameBufferFormat = Pixmap.Format.RGBA8888;
		
		private boolean active;
		private int moveFaderCounter;
		private int stopFaderCounter;
		private final Vector3 lastPosition = new Vector3();
		private final WorldManager worldManager;
		private final TraceHandler.Settings settings;
		private final ModelBatchEx fadeBatch;
		private final ModelInstance traceSurfaceInstance, traceFaderInstance;
		private final Material fastFadeMaterial, slowFadeMaterial;
		private final NodePart traceNodePart;
		private final OrthoTopCamera traceCamera;
		private final FrameBufferHandler fbh;
		private final PrimitiveRenderer primitiveRenderer;
		private final Primitive.Line traceLine;
	}
}
