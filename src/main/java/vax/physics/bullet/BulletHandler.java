package vax.physics.bullet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.physics.bullet.linearmath.btIDebugDraw;

import vax.app.VaxApp;
import vax.engine3d.CameraProvider;
import vax.physics.PhysicsHandler;
import vax.sys.MainLogger;

/**
 * Handles Bullet dynamics & world
 *
 */
public class BulletHandler implements PhysicsHandler {

	/**
	 * Maximum physics timestep at which physics stepping will occur. If physics simulation time is higher than this constant value,
	 * physics will still execute s.t. each step does not pass MAX_SUBSTEP_LENGTH seconds, but several smaller steps.
	 */
	public static float MAX_SUBSTEP_LENGTH = 1 / 60f;

	/**
	 * Accumulated scaled simulation time; resetInternalTime sets it back to 0.
	 */
	private float internalTime;

	private float speedFactor = 1;

	private boolean debug;

	private boolean enabled;

	private int debugMode = btIDebugDraw.DebugDrawModes.DBG_DrawWireframe | btIDebugDraw.DebugDrawModes.DBG_DrawFrames;

	private CameraProvider cameraProvider = new CameraProvider() {
		public Camera getCamera() {
			return VaxApp.getWorldEngine3D().getCamera();
		}
	};

	private final BulletContactManager bulletContactManager;

	private final btBroadphaseInterface broadphase;

	private final btSequentialImpulseConstraintSolver solver;

	private final btCollisionConfiguration collisionConfiguration;

	private final btDispatcher collisionDispatcher;

	private final btDiscreteDynamicsWorld dynamicsWorld;

	private final DebugDrawer debugDrawer;

	public BulletHandler() {
		// Must run before any native Bullet object is created. The dispatcher needs the
		// configuration, and the world needs all four parts built above.
		Bullet.init();
		bulletContactManager = new BulletContactManager();
		broadphase = new btDbvtBroadphase();
		solver = new btSequentialImpulseConstraintSolver();
		collisionConfiguration = new btDefaultCollisionConfiguration();
		collisionDispatcher = new btCollisionDispatcher(collisionConfiguration);
		dynamicsWorld = new btDiscreteDynamicsWorld(collisionDispatcher, broadphase, solver, collisionConfiguration);
		debugDrawer = new DebugDrawer();
		dynamicsWorld.setDebugDrawer(debugDrawer);

		MainLogger.info("Bullet Physics v", version(), " initialized.");
	}

	private String version() {
		return "2.83";
	}

	public String getVersion() {
		return version();
	}

	public BulletContactManager getContactManager() {
		return bulletContactManager;
	}

	public void setCameraProvider(CameraProvider cameraProvider) {
		this.cameraProvider = cameraProvider;
	}

	/**
	 * @param gravityFactor 1.0 for Earth, 0.166 for Moon
	 */
	@Override
	public void setGravityFactor(float gravityFactor) {
		// Gravity points along -Y. Factor 1 gives -9.81, and 0.166 gives about -1.63.
		setGravityY(EARTH_G * gravityFactor);
	}

	public void setGravityY(float gravityY) {
		dynamicsWorld.setGravity(new Vector3(0, gravityY, 0));
	}

	/**
	 * @param speedFactor 1.0 for normal (realtime) speed, 0.166 for slow motion
	 */
	public void setSpeedFactor(float speedFactor) {
		// Zero is accepted and makes process skip stepping; negative values are rejected.
		if (speedFactor < 0) throw new IllegalArgumentException("speed factor " + speedFactor + " < 0");
		this.speedFactor = speedFactor;
		MainLogger.info("speedFactor set to ", speedFactor);
	}

	/**
	 * @return current speed factor
	 */
	public float getSpeedFactor() {
		return speedFactor;
	}

	/**
	 * @return true if running
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled true to run
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		MainLogger.info("physics processing " + (enabled ? "enabled" : "disabled"));
	}

	public int getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(int debugMode) {
		// Zero is reserved for "debug off", because setDebug(false) writes 0 to the drawer.
		if (debugMode == btIDebugDraw.DebugDrawModes.DBG_NoDebug) throw new IllegalArgumentException("use setDebug(false) instead");
		this.debugMode = debugMode;
	}

	@Override
	public void setDebug(boolean debug) {
		// The drawer mode changes only on a toggle. A setDebugMode call made while debug is on
		// applies after debug is switched off and on again.
		if (this.debug != debug) {
			this.debug = debug;
			if (debug) {
				debugDrawer.setDebugMode(debugMode);
			} else {
				debugDrawer.setDebugMode(btIDebugDraw.DebugDrawModes.DBG_NoDebug);
			}
		}
	}

	public boolean isDebug() {
		return debug;
	}

	public float getInternalTime() {
		return internalTime;
	}

	@Override
	public void resetInternalTime() {
		internalTime = 0;
	}

	/**
	 * steps the simulation by timeStep, with at most one substep of MAX_SUBSTEP_LENGTH
	 */
	private void stepSimulation(float timeStep) {
		// process splits each frame so this receives at most MAX_SUBSTEP_LENGTH per call, which
		// fits the cap of one substep.
		dynamicsWorld.stepSimulation(timeStep, 1, MAX_SUBSTEP_LENGTH);
	}

	/**
	 * advances the simulation by deltaTime scaled by the speed factor
	 */
	public void process(float deltaTime) {
		if (!enabled || speedFactor <= 0) return;

		// Example: deltaTime 0.04 at speed 1 with 1/60 steps gives two full steps (0.04 → 0.0233 →
		// 0.0067), then one step of 0.0067.
		float internalDeltaTime = deltaTime * speedFactor;

		// contact listener is enabled only during simulation step
		bulletContactManager.enable();
		while (internalDeltaTime > MAX_SUBSTEP_LENGTH) {
			stepSimulation(MAX_SUBSTEP_LENGTH);
			internalDeltaTime -= MAX_SUBSTEP_LENGTH;
			// Checked after every step so that a callback fired during a step can stop the
			// remaining steps of this frame. The contact listener is still switched off then.
			if (!enabled || speedFactor <= 0) {
				bulletContactManager.disable();
				return;
			}
		}

		stepSimulation(internalDeltaTime);
		bulletContactManager.disable();

		internalTime += deltaTime * speedFactor;

	}

	public btDiscreteDynamicsWorld getDynamicsWorld() {
		return dynamicsWorld;
	}

	public void render() {
		if (debug) {
			// Clears depth so the debug lines draw on top of the scene already rendered.
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			debugDrawer.begin(cameraProvider.getCamera());
			dynamicsWorld.debugDrawWorld();
			debugDrawer.end();
		}
	}

	@Override
	public void dispose() {
		// The world is disposed before the broadphase, solver, dispatcher and configuration it was
		// built from.
		dynamicsWorld.dispose();
		broadphase.dispose();
		solver.dispose();
		collisionDispatcher.dispose();
		collisionConfiguration.dispose();
		bulletContactManager.dispose();
		debugDrawer.dispose();
	}

}
