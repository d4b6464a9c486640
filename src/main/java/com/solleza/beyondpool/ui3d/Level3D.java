/*
 * Runs one playable level: the constructor builds static Bullet bodies from named meshes of the
 * level model, places a hole body and translated bounding boxes at each HoleMarker node, reads
 * camera markers, and creates the cue ball, object balls and bonus stars. init wires input,
 * rendering and scores, then calls start, either at once or after a camera slide-in tween; start
 * enables physics and sets the state to ACTIVE. Each frame, prepareToRender checks the lose
 * condition and drives camera tracking, hole attractors, low-quality shadows, traces and jump
 * timing. Ball motion listeners detect holes, destructors and stars, which feed scoring and win.
 * The gesture listener turns drags into aiming and shots, and the transition states block any
 * second win, lose or reload until the end menu or next level takes over.
 */
package com.solleza.beyondpool.ui3d;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btPersistentManifold;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.solleza.beyondpool.audio.BpSfx;
import com.solleza.beyondpool.game.EventScoreMap;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.game.WorldManager;
import com.solleza.beyondpool.gui.menu.LevelEndMenu;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.LevelSelectMenu;
import com.solleza.beyondpool.state.LevelNumberDescriptor;
import com.solleza.beyondpool.state.ObjNames;
import com.solleza.beyondpool.state.UserSettings;
import com.solleza.beyondpool.state.WorldDescriptor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import vax.app.VaxApp;
import vax.audio.MusicManagerSingleton;
import vax.audio.SoundManager;
import vax.engine3d.CameraEx;
import vax.engine3d.CameraPositionSettings;
import vax.engine3d.CameraSettings;
import vax.engine3d.GameLevel;
import vax.engine3d.GameLevelGenerator;
import vax.engine3d.LightSettings;
import vax.engine3d.ManagedModel;
import vax.engine3d.ModelManager;
import vax.engine3d.PerspectiveCameraEx;
import vax.engine3d.Primitive;
import vax.engine3d.PrimitiveRenderer;
import vax.engine3d.ShadowFlags;
import vax.engine3d.SpriteManager;
import vax.engine3d.TraceHandler;
import vax.engine3d.Transform;
import vax.engine3d.WorldEngine3D;
import vax.engine3d.state.ObjMarkerWriter;
import vax.font.BitmapFontEx;
import vax.gui.LabelEx;
import vax.gui.NumericLabel;
import vax.gui.menu.MenuActor;
import vax.input.CameraGestureListenerEx;
import vax.input.CameraInputControllerEx;
import vax.input.GameCameraInputController;
import vax.libgdx.GdxArrayList;
import vax.math.BoundingBoxEx;
import vax.math.Float9;
import vax.math.VectorUtils;
import vax.physics.ModelRigidBody;
import vax.physics.PhysicsHandler;
import vax.physics.PhysicsMaterialDescriptor;
import vax.physics.RigidBody;
import vax.physics.RigidBodyFactory;
import vax.physics.WorldMotionListener;
import vax.physics.bullet.BulletContactManager;
import vax.physics.bullet.BulletHandler;
import vax.physics.bullet.BulletRigidBody;
import vax.physics.bullet.ContactEventListener;
import vax.state.IntegerProperty;
import vax.state.Property;
import vax.state.StateUtils;
import vax.sys.MainLogger;
import vax.tween.ActorAccessor;
import vax.tween.CameraExAccessor;
import vax.tween.FloatPropertyAccessor;
import vax.tween.IntegerPropertyAccessor;
import vax.tween.Matrix4Accessor;
import vax.util.DisposableManager;
import vax.util.GfxUtils;
import vax.util.StringUtils;

public class Level3D implements GameLevel {
	/**
	 * Scale factor a bonus star starts from, multiplied by its base radius, and also the absolute
	 * uniform scale that disappear() shrinks both star models to.
	 */
	protected static final float SCALE_MIN = 0.2f;

	/**
	 * Static, so its count carries across level instances and reloads; changeToLevelEndMenu checks
	 * isFull before it increments.
	 */
	private static final MenuCounter MENU_COUNTER = new MenuCounter(6);

	/**
	 * Applied to the cue ball when the player touches away from it without extended aiming,
	 * pushing it straight up along Y as a visual hint.
	 */
	protected static final Vector3 BALL_HIGHLIGHT_IMPULSE = new Vector3(0f, 20f, 0f);

	/**
	 * Physics internal time after the last cue-ball impulse after which isPlayerActionHinted may
	 * report true even though the ball is still rolling.
	 */
	protected static final float TRAY_BALL_BLINK_DELAY = 0.3f;

	/**
	 * Final scale of 3D floating labels; 2D labels multiply it by LABEL_2D_SIZE_FACTOR, giving 3 *
	 * 0.02 = 0.06.
	 */
	protected static final float BASE_FLOATING_LABEL_SIZE = 3f;

	/**
	 * Linear speed above which isMoving treats a ball as moving; the lose check and touch handling
	 * both rely on it.
	 */
	protected static final float LINEAR_SLEEPING_THRESHOLD = 0.01f;

	/**
	 * Minimum physics time between two cue-ball collision sounds and bounce scores; init starts
	 * lastCollisionTime at minus this value so a first collision at time 0 passes (-0.1 + 0.1 <=
	 * 0).
	 */
	protected static final float COLLISION_TIME_THRESHOLD = 0.1f;

	protected static final float LABEL_2D_SIZE_FACTOR = 0.02f;

	/**
	 * Adds aiming flags, an active flag and air-time tracking to a Ball; its motion listener
	 * decides hole, destructor (win) and star events for the cue ball.
	 */
	protected class CueBall extends Ball {
		/**
		 * Set by onBallGrabbed when a drag starts on the ball; cleared by panStop or endBallGrab.
		 * ungrabbed is true while the drag is shorter than the minimum distance, so panStop then
		 * fires no shot.
		 */
		protected boolean grabbed;
		protected boolean ungrabbed;

		/**
		 * Cleared by onCueBallInHole and onLose; once false, the motion listener stops checking
		 * holes and stars, onCueBallImpulse applies nothing, and no new ball can be fetched.
		 */
		protected boolean active = true;

		protected boolean overHole = false;

		/**
		 * Physics time the ball must spend without any surface contact before prepareToRender
		 * scores a jump.
		 */
		protected static final float AIR_THRESHOLD = 0.4f;

		/**
		 * Three states used by prepareToRender: 0 means on the surface and not timing, a positive
		 * value is the time the ball left the surface, and -1 means the jump was already scored
		 * and a landing sound is due.
		 */
		protected float airStart = 0;

		/**
		 * Open contacts with rbSurface, counted up on contact start and down on contact end, so 0
		 * means the ball touches no surface.
		 */
		protected int surfaceContactCounter = 0;

		protected CueBall(Vector3 position) {
			super(position);

			// The position is copied into ballPosition first so the shadow update and all region
			// checks use this frame's position.
			setListeners(new WorldMotionListener() {
				@Override
				public void onMotion(Matrix4 worldTrans) {
					worldTrans.getTranslation(ballPosition);
					updateShadowPlane();

					if (levelState == GameLevel.State.ACTIVE) {
						// The destructor test runs before the active test, so a cue ball that
						// already dropped into a hole (active false) still wins when it later
						// falls into a destructor box.
						if (BoundingBoxEx.isInAny(destructorBBs, ballPosition)) {
							scoreStats.addToValue(ScoreStats.Key.CUE_BALLS, 1);

							win();
						}
						else if (active) {
							if (BoundingBoxEx.isInAny(holeBBs, ballPosition))
								onCueBallInHole(ballPosition);
							else
								checkBonusStarCollision(ballPosition);
						}
					}
				}
			}, new ContactEventListener.Adapter() {
				@Override
				public void onContactStarted(btPersistentManifold manifold, btCollisionObject colObj0, btCollisionObject colObj1) {
					// The listener is registered for the ball's own body, and the code treats
					// colObj1 as the object the ball touched; bcoEquals returns false when the
					// level has no surface body.
					if (bcoEquals(colObj1, rbSurface))
						surfaceContactCounter++;

					// Any non-null userData is cast to a PhysicsMaterialDescriptor; objects
					// without one are only logged and give no sound or score.
					Object userData = colObj1.userData;
					if (userData == null)
						MainLogger.warning("no material attached to colliding object");
					else
						onCueBallCollision((PhysicsMaterialDescriptor) userData);
				}

				@Override
				public void onContactEnded(btPersistentManifold manifold, btCollisionObject colObj0, btCollisionObject colObj1) {
					// Mirrors the increment in onContactStarted so the counter drops back to zero
					// when the ball leaves the surface, which is what isInAir reads.
					if (bcoEquals(colObj1, rbSurface))
						surfaceContactCounter--;
				}
			});
		}

		/**
		 * Ends the running trace before the jump in position so no trace segment links the old and
		 * new spots; setBallResting begins a fresh trace afterwards.
		 */
		@Override
		public void setPosition(float x, float y, float z) {
			traceHandler.end();
			super.setPosition(x, y, z);
		}

		public boolean isInAir() {
			return surfaceContactCounter == 0;
		}
	};

	/**
	 * Registers itself in objectBalls and, for Bullet bodies, in brbObjectBalls while
	 * constructing; its listener scores a hole entry once and disposes the ball when it reaches a
	 * destructor box.
	 */
	protected class ObjectBall extends Ball {
		protected boolean active = true;

		protected ObjectBall(Vector3 position) {
			super(position);

			setListeners(new WorldMotionListener() {
				@Override
				public void onMotion(Matrix4 worldTrans) {
					worldTrans.getTranslation(ballPosition);
					updateShadowPlane();

					if (levelState == GameLevel.State.ACTIVE) {
						// active turns false after the first hole hit so the ball is scored once
						// while it keeps falling through the hole's box toward the destructor.
						if (active && BoundingBoxEx.isInAny(holeBBs, ballPosition)) {
							Level3D.this.onObjectBallInHole(ballPosition);

							active = false;
						} else if (BoundingBoxEx.isInAny(destructorBBs, ballPosition)) {
							MainLogger.debug("ball destroyed");
							// The ball leaves both the model manager and objectBalls, so the
							// per-frame attractor and shadow loops no longer touch it.
							modelManager.dispose(ObjectBall.this);
							objectBalls.remove(ObjectBall.this);
						} else
							checkBonusStarCollision(ballPosition);
					}
				}
			}, new ContactEventListener.Adapter() {
				@Override
				public void onContactStarted(btPersistentManifold manifold, btCollisionObject colObj0, btCollisionObject colObj1) {
					Object userData = colObj1.userData;

					if (userData != null) {
						// Object-ball contacts only play a material-dependent sound; a null sound
						// name, or no material on the other object, stays silent.
						String soundName = worldDescriptor.getSoundNameForPMD((PhysicsMaterialDescriptor) userData);

						if (soundName != null)
							soundManager.playFiltered(soundName);
					}
				}
			});

			// Only Bullet bodies are tracked as raw btRigidBody; the matching removal happens in
			// dispose.
			if (getRigidBody() instanceof BulletRigidBody)
				brbObjectBalls.add(((BulletRigidBody) getRigidBody()).getBtRigidBody());

			objectBalls.add(this);
		}

		/**
		 * Tints the ball with the color taken from the level node's material, including alpha from
		 * its blending attribute.
		 */
		protected ObjectBall(Vector3 position, Color color) {
			this(position);
			GfxUtils.setDiffuseColor(getModelInstance(), color);
		}

		@Override
		public void dispose() {
			// Drops the raw body from brbObjectBalls before super.dispose tears the rigid body
			// down.
			if (getRigidBody() instanceof BulletRigidBody)
				brbObjectBalls.remove(((BulletRigidBody) getRigidBody()).getBtRigidBody());

			super.dispose();
		}
	};

	/**
	 * A collectible drawn as two models, the star and a plane, that share one transform; stars are
	 * created from level nodes named Star and tested against balls by checkBonusStarCollision.
	 */
	protected class BonusStar extends ManagedModel {
		protected ManagedModel bonusStarPlane = new ManagedModel(worldDescriptor.getModelStarPlane(), modelManager, ShadowFlags.NO_SHADOW);

		protected float baseRadius;

		@Override
		public final void setPosition(float x, float y, float z) {
			super.setPosition(x, y, z);
			bonusStarPlane.getModelInstance().transform.set(getModelInstance().transform);
		}

		protected BonusStar(Vector3 position, float baseRadius) {
			this(position.x, position.z, baseRadius);
		}

		protected BonusStar(float positionX, float positionZ, float baseRadius) {
			super(worldDescriptor.getModelStar(), modelManager, ShadowFlags.NO_SHADOW);

			// baseRadius is stored before the tweens start because tweenIn reads it as the grow
			// target.
			this.baseRadius = baseRadius;

			ModelInstance mi = getModelInstance();
			ModelInstance mi2 = bonusStarPlane.getModelInstance();

			// Scaling happens before positioning; e.g. baseRadius 2 starts the star at scale 0.4,
			// tweenIn grows it to 2 and then pulses it between 2 and 2.4, while the star sits at
			// height 2.
			mi.transform.scl(SCALE_MIN * baseRadius);
			setPosition(positionX, baseRadius, positionZ);

			tweenIn(mi);
			tweenIn(mi2);

			bonusStars.add(this);
		}

		protected final void tweenIn(final ModelInstance mi) {
			// Grows the model to baseRadius over twice the base fade time, then its callback
			// starts an endless yoyo to 1.2 times baseRadius (repeat count -1 means infinite in
			// this tween library).
			Tween.to(mi.transform, Matrix4Accessor.SCALE_UNIFORM, worldDescriptor.getBaseFadeTime() * 2f).target(baseRadius).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					Tween.to(mi.transform, Matrix4Accessor.SCALE_UNIFORM, worldDescriptor.getBaseFadeTime() * 2f).target(baseRadius * 1.2f).repeatYoyo(-1, 0f).start(VaxApp.getTweenManager());
				}
			}).start(VaxApp.getTweenManager());

			// Alpha is forced to 0 first so the fade-in starts from fully transparent.
			GfxUtils.setAlpha(mi, 0f);
			GfxUtils.fadeIn(mi);
		}

		/**
		 * Reads the X scale from the transform, which equals the radius while the scale is uniform
		 * and the transform carries no rotation, as here; the value follows the pulsing tween.
		 */
		public float getRadius() {
			return getModelInstance().transform.val[Matrix4.M00];
		}

		/**
		 * Compares squared distances to avoid a square root.
		 */
		public boolean containsPoint(Vector3 v) {
			float radius = getRadius();
			return getPosition().dst2(v) < radius * radius;
		}

		/**
		 * Places the star at the box centre in X and Z; its radius is the average half-extent from
		 * calcRadius.
		 */
		protected BonusStar(BoundingBoxEx nodeBB) {
			this(nodeBB.getCenterX(), nodeBB.getCenterZ(), calcRadius(nodeBB));
		}

		protected BonusStar(Node node) {
			this(GfxUtils.calcBoundingBoxEx(node));
		}

		/**
		 * Shrinks and fades both models; only the star's tween callback disposes them, so both
		 * stay visible until it ends. It does not touch bonusStars, which checkBonusStarCollision
		 * removes through its iterator.
		 */
		protected final void disappear() {
			final ModelInstance mi = getModelInstance();
			final ModelInstance mi2 = bonusStarPlane.getModelInstance();

			final float baseFadeTime = worldDescriptor.getBaseFadeTime();

			Tween.to(mi.transform, Matrix4Accessor.SCALE_UNIFORM, baseFadeTime).target(SCALE_MIN).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					modelManager.dispose(BonusStar.this);
					modelManager.dispose(bonusStarPlane);
				}
			}).start(VaxApp.getTweenManager());

			Tween.to(mi2.transform, Matrix4Accessor.SCALE_UNIFORM, baseFadeTime).target(SCALE_MIN).start(VaxApp.getTweenManager());

			GfxUtils.fadeOut(mi);
			GfxUtils.fadeOut(mi2);
		}
	}

	/**
	 * Common base of cue and object balls: a sphere rigid body placed at the given position, a
	 * low-quality shadow plane, and the star collision test. ballPosition is kept current by
	 * setPosition and by the subclasses' motion listeners.
	 */
	protected abstract class Ball extends ModelRigidBody {
		protected final Vector3 ballPosition = new Vector3();

		/**
		 * Each ball owns one, created with 3, and its Run is called once for every star that ball
		 * collects.
		 */
		private RateMenuManager rateMenuManager = new RateMenuManager(3);

		/**
		 * Sits in the model manager only while lastStaticShadowsEnabled is true; prepareToRender
		 * adds or removes it when that setting flips.
		 */
		protected ManagedModel shadowPlane = new ManagedModel(worldDescriptor.getModelBallShadow());

		/**
		 * Attaches a sphere rigid body and, depending on lastStaticShadowsEnabled, adds {@link #shadowPlane} to the model manager.
		 */
		protected Ball(Vector3 position) {
			super(worldDescriptor.getModelBall(), modelManager);

			if (lastStaticShadowsEnabled) {
				updateShadowPlane();
				modelManager.add(shadowPlane);
			}

			// The model transform is translated before the sphere is created from it, so the body
			// starts at the given position.
			Matrix4 transform = getModelInstance().transform;
			ballPosition.set(position);
			transform.setTranslation(position);

			setRigidBody(RigidBodyFactory.createSphere(worldDescriptor.getBallMass(), worldDescriptor.getBallRadius(), transform));
			worldDescriptor.setPhysicsMaterialDescriptor(this, ObjNames.BALL.getName());
		}

		@Override
		public void setPosition(float x, float y, float z) {
			super.setPosition(x, y, z);
			ballPosition.set(x, y, z);

			if (lastStaticShadowsEnabled)
				updateShadowPlane();
		}

		protected final void updateShadowPlane() {
			// Puts the shadow 0.1 above the ball's bottom but never above y = 0: with radius 1 and
			// the ball at y 1 it gives 0.1, clamped to 0, while a ball sinking to y -2 into a hole
			// pulls the shadow down to -2.9.
			float y = ballPosition.y - worldDescriptor.getBallRadius() + 0.1f;
			shadowPlane.getModelInstance().transform.setTranslation(ballPosition.x, y > 0 ? 0 : y, ballPosition.z);
		}

		/**
		 * Needs the rigid body already set, as the Ball constructor does, because it reads it.
		 * Callbacks are enabled and the contact listener is keyed by the raw btRigidBody; the
		 * contact filter is only used when the engine's Bullet collision fix is on.
		 */
		protected final void setListeners(WorldMotionListener wml, ContactEventListener cel) {
			setWorldMotionListener(wml);

			if (getRigidBody() instanceof BulletRigidBody) {
				BulletRigidBody bulletRigidBody = (BulletRigidBody) getRigidBody();
				btRigidBody brb = bulletRigidBody.getBtRigidBody();

				BulletContactManager bcm = ((BulletHandler) VaxApp.getPhysicsHandler()).getContactManager();
				if (VaxApp.getEngineSettings().isBulletCollisionFix())
					bcm.addObjectToFilter(brb);

				bulletRigidBody.enableCallbacks();
				bcm.addContactEventListener(brb, cel);
			}
		}

		@Override
		public void dispose() {
			// The shadow is disposed under the same flag that decided whether it was added.
			if (lastStaticShadowsEnabled)
				modelManager.dispose(shadowPlane);

			// Contact registrations are removed before super.dispose so the contact manager holds
			// no listener for a destroyed body.
			if (getRigidBody() instanceof BulletRigidBody) {
				btRigidBody brb = ((BulletRigidBody) getRigidBody()).getBtRigidBody();
				BulletContactManager bcm = ((BulletHandler) VaxApp.getPhysicsHandler()).getContactManager();
				bcm.removeObjectFromFilter(brb);
				bcm.removeContactEventListeners(brb);
			}

			super.dispose();
		}

		/**
		 * A star is hit when the centres are closer than ball radius plus star radius, e.g. ball
		 * radius 1 and star radius 2 give range 3, hit when distance squared is below 9. The
		 * iterator's remove allows several stars to be collected in one call.
		 */
		protected boolean checkBonusStarCollision(Vector3 ballPos) {
			boolean collision = false;
			for (Iterator<BonusStar> it = bonusStars.iterator(); it.hasNext();) {
				BonusStar bs = it.next();

				float starRadius = bs.getRadius();
				float range = worldDescriptor.getBallRadius() + starRadius;
				Vector3 bsPos = bs.getPosition();
				if (ballPos.dst2(bsPos) < range * range) {
					rateMenuManager.Run();
					
					onStarCollected(bsPos, starRadius);
					bs.disappear();
					it.remove();

					collision = true;
				}
			}

			return collision;
		}
	};

	/**
	 * Camera controller for the level that adds keyboard commands and honours the world
	 * descriptor's switches for pan, rotate and zoom.
	 */
	protected class LevelCameraInputController extends GameCameraInputController {
		@Override
		public boolean keyDown(int keycode) {
			// With cheat keys held, a handled cheat replaces the normal command; e.g. R then
			// resets in place rather than reloading. The method returns true whether or not a key
			// matched.
			if (!areCheatKeysEnabled() || !handleCheat(keycode)) {
				switch (keycode) {
				case Keys.M:
					VaxApp.getMenuManager().changeCurrentMenu(LevelSelectMenu.class, null, true);
					break;
				case Keys.P:
					VaxApp.getGameState().pauseLevel(true);
					break;
				case Keys.R:
					reload();
					break;
				}
			}

			return true;
		}

		protected LevelCameraInputController() {
			super(new CameraGestureListenerEx(), VaxApp.getWorldEngine3D().getCamera());

			// A button value of -1 matches no mouse button, which disables that camera action.
			if (worldDescriptor.isDisablePan())
				translateButton = -1;

			if (worldDescriptor.isDisableRotate())
				rotateButton = -1;
		}

		protected LevelCameraInputController(CameraGestureListenerEx gestureListener) {
			super(gestureListener, VaxApp.getWorldEngine3D().getCamera());
		}

		/**
		 * Zooms while bypassing the descriptor's disable-zoom check that the overriding zoom
		 * applies.
		 */
		protected boolean zoomInternal(float amount) {
			return super.zoom(amount);
		}

		@Override
		public boolean zoom(float amount) {
			return worldDescriptor.isDisableZoom() ? false : super.zoom(amount);
		}
	}

	/**
	 * Camera X offset per unit of table width for level slides: init starts the camera at
	 * -slideFactor * width (table width 5 gives x 50) and changeLevel slides it out to slideFactor
	 * * width (x -50).
	 */
	protected static final float slideFactor = -10f;

	/**
	 * Owns the static bodies built by constructRigidBody; terminatePhysics and dispose release
	 * them, and isMoving checks it so no velocity is read after physics is torn down.
	 */
	protected final DisposableManager bulletDisposableManager = new DisposableManager();
	protected final ModelManager modelManager = new ModelManager();
	protected final SpriteManager spriteManager2D = new SpriteManager();
	protected final SpriteManager spriteManager3D = new SpriteManager();

	protected final SoundManager soundManager = VaxApp.getSoundManager();

	protected final Primitive.Line aimLine = new Primitive.Line();

	protected final List<RigidBody> rbHoles = new GdxArrayList<RigidBody>();
	protected final HashSet<ObjectBall> objectBalls = new HashSet<ObjectBall>();

	/**
	 * {@link ObjectBall}s as {@link btRigidBody}.
	 */
	protected final HashSet<btRigidBody> brbObjectBalls = new HashSet<btRigidBody>();

	/**
	 * One translated copy of the hole model's boxes per HoleMarker; the ball motion listeners test
	 * against them, and the centres of holeBBs drive the attractors.
	 */
	protected final List<BoundingBoxEx> holeBBs = new GdxArrayList<BoundingBoxEx>();
	protected final List<BoundingBoxEx> destructorBBs = new GdxArrayList<BoundingBoxEx>();

	protected final HashSet<BonusStar> bonusStars = new HashSet<BonusStar>();
	protected CueBall cueBall;

	/**
	 * True once the current cue ball has been shot; setBallResting clears it. It gates getNewBall,
	 * single-shot aiming and the lose check.
	 */
	protected boolean ballUsedAlready;

	/**
	 * Aim anchor in world space for extended aiming, so the drag may start anywhere rather than on
	 * the ball.
	 */
	protected Vector3 cueBallGrabStart = new Vector3();

	/**
	 * Shared result of the screenToWorld methods; each call overwrites the same vector, so callers
	 * must use or copy it before the next call.
	 */
	protected Vector3 toWorld = new Vector3();

	protected ScoreStats scoreStats = new ScoreStats();

	protected BitmapFontEx bitmapFont = VaxApp.getBitmapFont("CaviarDreams");

	protected LabelEx.LabelExStyle defaultLabelStyle = new LabelEx.LabelExStyle(bitmapFont, Color.WHITE);

	/**
	 * The visible values tween toward the real score during play; the final values tween on the
	 * end menu.
	 */
	protected IntegerProperty visibleScore = new IntegerProperty(0);
	protected IntegerProperty visibleHighScore = new IntegerProperty(0);

	protected IntegerProperty finalScore = new IntegerProperty(0);
	protected IntegerProperty finalHighScore = new IntegerProperty(0);
	protected IntegerProperty finalLevelpackScore = new IntegerProperty(0);

	protected float maxSpeedFactor = 9;
	/**
	 * Cheat digit n sets the physics speed to speedFactorC * n^speedFactorA: key 9 gives about
	 * 0.0024387 * 3695 ≈ 9, key 1 gives 0.0024 and key 0 gives 0.
	 */
	protected float speedFactorA = 3.7381327f;
	protected float speedFactorC = 0.0024386942f;

	protected GameCameraInputController cameraInputController;

	/**
	 * scoreEvent ignores every score until the first shot, and the lose check needs it; reset
	 * clears it.
	 */
	protected boolean shotsFired;

	/**
	 * Both are switched on in easy mode; each pulls balls toward holes in prepareToRender, and
	 * isEasy scales scores while either is set.
	 */
	protected boolean cueBallAttractorEnabled;
	protected boolean objectBallAttractorEnabled;

	protected float lastCollisionTime;
	protected float lastCueBallImpulseTime;

	/**
	 * True while tweenNextCamera runs, so touchDown hands touches to camera control instead of
	 * grabbing the ball.
	 */
	protected boolean cameraTweening;

	/**
	 * Set by init to the stored level score or 0, and compared with the new score in
	 * changeToLevelEndMenu.
	 */
	protected Integer prevHighScore;
	protected int prevLevelpackScore;

	protected final LevelNumberDescriptor levelNumberDescriptor;

	protected GameLevel.State levelState;

	protected final WorldDescriptor worldDescriptor;

	/**
	 * On a reload, start copies this from the game state so the level's timer continues instead of
	 * restarting.
	 */
	protected long levelStartMillis;

	protected boolean wasReload;

	/**
	 * Returns null for a null level number; win() passes nextLevelNr(), which is null on the last
	 * level, and changeLevel treats a null generator as a reload.
	 */
	public static GameLevelGenerator<Level3D> createGenerator(final Integer levelNr, final boolean wasReload) {
		return levelNr == null ? null : new GameLevelGenerator<Level3D>() {
			@Override
			public Level3D generate() {
				return new Level3D(levelNr, wasReload);
			}
		};
	}

	public static GameLevelGenerator<Level3D> createGenerator(final Integer levelNr) {
		return levelNr == null ? null : new GameLevelGenerator<Level3D>() {
			@Override
			public Level3D generate() {
				return new Level3D(levelNr);
			}
		};
	}

	/**
	 * The model is loaded only when generate runs, through the constructor, not when the generator
	 * is created.
	 */
	public static GameLevelGenerator<Level3D> createGenerator(final FileHandle levelFileHandle) {
		return new GameLevelGenerator<Level3D>() {
			@Override
			public Level3D generate() {
				return new Level3D(levelFileHandle);
			}
		};
	}

	public static GameLevelGenerator<Level3D> createGenerator(final Model modelLevel) {
		return new GameLevelGenerator<Level3D>() {
			@Override
			public Level3D generate() {
				return new Level3D(modelLevel);
			}
		};
	}

	public static GameLevelGenerator<Level3D> createGenerator(final Model modelLevel, final int levelNr) {
		return new GameLevelGenerator<Level3D>() {
			@Override
			public Level3D generate() {
				return new Level3D(modelLevel, levelNr, false);
			}
		};
	}

	/**
	 * Both number-based constructors resolve the level model through the current world descriptor.
	 */
	protected Level3D(int levelNr) {
		this(VaxApp.getCurrentWorldDescriptor().getLevel(levelNr), levelNr, false);
	}

	protected Level3D(int levelNr, boolean wasReload) {
		this(VaxApp.getCurrentWorldDescriptor().getLevel(levelNr), levelNr, wasReload);
	}

	protected Level3D(FileHandle levelFileHandle) {
		this(VaxApp.getCurrentWorldDescriptor().loadModel(levelFileHandle));
	}

	protected Level3D(Model modelLevel) {
		this(modelLevel, 0, false);
	}

	/**
	 * Null when the level has no surface meshes, because constructRigidBody returns null for an
	 * empty mesh list; bcoEquals accepts that.
	 */
	protected final RigidBody rbSurface;
	protected final Vector3 startPos;

	protected final Model modelLevel;
	protected final ManagedModel managedModelLevel;

	/**
	 * Null when the level has no Camera nodes; otherwise indexed by the marker's digit minus one,
	 * and slots without markers stay null.
	 */
	protected final CameraPositionSettings[] allCameraPositionSettings;

	/**
	 * Field set-up and the order of steps matter: world descriptor, aim line, static bodies, hole
	 * bodies and boxes, camera slots, the shadow flag, game objects, node pruning, then traces.
	 */
	protected Level3D(Model modelLevel, int levelNr, boolean wasReload) {
		this.wasReload = wasReload;
		this.levelState = GameLevel.State.LOADING;

		this.worldDescriptor = VaxApp.getCurrentWorldDescriptor();
		this.levelNumberDescriptor = worldDescriptor.getLevelNumberDescriptor(levelNr);

		aimLine.color1 = worldDescriptor.getAimLineColorBegin();
		// color2 needs its own instance because pan mixes colors into it in place.
		aimLine.color2 = new Color();
		aimLine.width = worldDescriptor.getAimLineWidth();

		this.modelLevel = modelLevel;
		this.managedModelLevel = new ManagedModel(modelLevel, modelManager);

		final Model modelHole = worldDescriptor.getModelHole();

		rbSurface = constructRigidBody(ObjNames.SURFACE.getName());

		// Every hole shares the mesh parts of the hole model whose names start with the hole name
		// or with "Pipe"; each marker below gets its own static body built from them.
		GdxArrayList<MeshPart> holeMeshParts = GfxUtils.getMeshParts(modelHole, ObjNames.HOLE.getName());
		GfxUtils.addMeshParts(holeMeshParts, modelHole, "Pipe");

		// The default obstacle and each declared extended material get separate static bodies so
		// each carries its own physics material.
		constructRigidBody(ObjNames.DEFAULT_OBSTACLE.getName());

		for (String name : worldDescriptor.getDeclaredExtendedMaterials())
			constructRigidBody(name);

		// NOTE assuming 1 CueBall
		GdxArrayList<Node> nodes = GfxUtils.getNodes(modelLevel, "CueBall");
		// Exactly one CueBall node is accepted; both zero and several throw.
		if (nodes.size() != 1)
			throw new IllegalArgumentException("wrong amount of CueBall groups (expected 1, found " + nodes.size() + ")");

		startPos = GfxUtils.getNodeCenter(nodes.getFirst());
		// Only X and Z come from the node; the start height is fixed by the world descriptor.
		startPos.y = worldDescriptor.getBallStartY();

		// process hole models and bounding boxes

		List<BoundingBoxEx> baseHoleBBs = GfxUtils.getNodesBoundingBoxes(modelHole, ObjNames.HOLE.getName());
		List<BoundingBoxEx> baseDestructorBBs = GfxUtils.getNodesBoundingBoxes(modelHole, ObjNames.DESTRUCTOR.getName());

		// assuming several HoleMarkers
		nodes = GfxUtils.getNodes(modelLevel, "HoleMarker");
		if (nodes.size() < 1)
			MainLogger.warning("no hole markers in level; level probably not winnable");

		for (Node n : nodes) {
			// The pooled vector is released at the end of each pass.
			Vector3 v = GfxUtils.getNodeCenter(n, VectorUtils.tempVector3.obtain());

			// rigidBody for collision detection
			RigidBody rb = constructRigidBody(holeMeshParts, ObjNames.HOLE.getName());
			rb.setPosition(v.x, v.y, v.z);
			rbHoles.add(rb);

			// model for visualization
			new ManagedModel(modelHole, modelManager).setPosition(v);

			// prepare bounding boxes to match level
			for (BoundingBoxEx bb : baseHoleBBs)
				holeBBs.add(bb.copy().translate(v));

			for (BoundingBoxEx bb : baseDestructorBBs)
				destructorBBs.add(bb.copy().translate(v));

			VectorUtils.tempVector3.release(v);
		}

		// process camera markers
		nodes = GfxUtils.getNodes(modelLevel, "Camera");
		if (nodes.isEmpty())
			allCameraPositionSettings = null;
		else {
			final int allowedCameraPositions = worldDescriptor.getAllCameraPositionSettings().length;

			Vector3 defaultPos = worldDescriptor.getCameraSettings().getPosition();
			allCameraPositionSettings = new CameraPositionSettings[allowedCameraPositions];

			for (Node n : nodes) {
				// The digit after the six-letter prefix is 1-based and the next letter is the
				// type; e.g. id "Camera1P" gives slot 0 and type 'P'.
				int nr = n.id.charAt(6) - '1';

				if (nr >= allowedCameraPositions)
					throw new IllegalArgumentException("camera marker nr '" + nr + "' is too big (" + allowedCameraPositions + " max)");

				char camType = Character.toUpperCase(n.id.charAt(7));

				Vector3 pos = GfxUtils.getNodeCenter(n, VectorUtils.tempVector3.obtain());
				CameraPositionSettings cps = allCameraPositionSettings[nr];
				// The first marker of a slot creates it: a P marker builds it from its own
				// position and skips the switch; other types start from the default camera
				// position and then apply their value.
				if (cps == null) {
					if (camType == 'P') {
						allCameraPositionSettings[nr] = new CameraPositionSettings(pos);
						continue;
					} else {
						allCameraPositionSettings[nr] = new CameraPositionSettings(defaultPos);
						cps = allCameraPositionSettings[nr];
					}
				}

				switch (camType) {
				case 'P':
					cps.getPosition().set(pos);
					break;
				case 'L':
					cps.setLookAt(pos);
					break;
				case 'U':
					cps.getUpOrtho().set(pos);
					break;
				default:
					throw new IllegalArgumentException("invalid camera marker id '" + n.id + "'");
				}

				VectorUtils.tempVector3.release(pos);
			}

			// calc runs once per filled slot after all of its markers have been applied.
			for (CameraPositionSettings cps : allCameraPositionSettings)
				if (cps != null)
					cps.calc();
		}

		// Must be set before createGameObjects, because the Ball constructor reads it to decide
		// whether to add its shadow plane.
		lastStaticShadowsEnabled = areStaticShadowsNeeded();

		createGameObjects();

		// Only the rendered instance loses its Invis and HoleMarker nodes; modelLevel keeps them,
		// so reset and createStars can still look nodes up by name.
		for (Iterator<Node> nodeIt = managedModelLevel.getModelInstance().nodes.iterator(); nodeIt.hasNext();) {
			Node n = nodeIt.next();
			if (n.id.endsWith("Invis") || n.id.startsWith("HoleMarker"))
				nodeIt.remove();
		}

		// Traces cover the union of all surface boxes; with an empty model or traces disabled a
		// no-op handler is used, so later trace calls need no null checks.
		if (modelLevel.nodes.size > 0 && VaxApp.getUserSettings().tracesEnabled.get()) {
			BoundingBoxEx surfaceBB = new BoundingBoxEx();
			for (BoundingBoxEx bb : getNodesBoundingBoxes(ObjNames.SURFACE.getName()))
				surfaceBB.extend(bb);

			traceHandler = new TraceHandler.FrameBuffered(surfaceBB, VaxApp.getWorldManager());

			traceHandler.begin(startPos);
		} else {
			traceHandler = TraceHandler.NO_OP;
			MainLogger.debug("no surface nodes found, no traces will be displayed");
		}
	}

	@Override
	public void init() {
		WorldEngine3D we3d = VaxApp.getWorldEngine3D();

		UserSettings us = VaxApp.getUserSettings();

		if (us.easyMode.get()) {
			cueBallAttractorEnabled = true;
			objectBallAttractorEnabled = true;
		}

		cameraInputController = createCameraInputController();

		WorldManager wm = VaxApp.getWorldManager();
		wm.setCameraInputController(cameraInputController);
		wm.setGestureListener(createLevelGestureListener(cameraInputController));

		PrimitiveRenderer pr = we3d.getPrimitiveRenderer();
		pr.setClearDepthBuffer(VaxApp.getEngineSettings().isLevelPrimitiveLayerClearDepthBuffer());
		pr.add(aimLine);

		modelManager.init(we3d);
		spriteManager2D.init(VaxApp.getSpriteBatchEngine2D());
		spriteManager3D.init(we3d);

		we3d.putShaderConstant("float u_shadowFactorOffset", Float.toString(worldDescriptor.getShadowFactorOffset()));

		// Camera number -1 selects the descriptor's default view, which is forced here when auto
		// reset is on or the levelpack number is 0.
		if (us.autoResetCamera.get() || worldDescriptor.getLevelpackNr() == 0) {
			worldDescriptor.setCurrentCameraNr(-1);
			we3d.resetCameraTween();
		}

		// Slides are skipped on a reload when the user asked for that, or when slide-in is off;
		// otherwise the camera jumps to the slide offset and start runs when its tween reaches the
		// view's X.
		if ((wasReload && us.disableSlidesOnReload.get()) || !us.cameraSlideIn.get())
			start();
		else {
			PerspectiveCameraEx pce = VaxApp.getWorldEngine3D().getCamera();

			float targetX = worldDescriptor.getCurrentCameraView().getPosition().x;

			pce.position.x = -slideFactor * worldDescriptor.getTableDimensions().x;
			pce.update();

			Tween.to(pce, CameraExAccessor.POSITION_X, worldDescriptor.getBaseFadeTime()).target(targetX).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					start();
				}
			}).start(VaxApp.getTweenManager());
		}

		// Previous levelpack and level scores are captured before play so changeToLevelEndMenu can
		// tween the improvement.
		prevLevelpackScore = VaxApp.getGameState().getLevelpackScoreStats().getValue(ScoreStats.Key.SCORE);

		ScoreStats prevScores = VaxApp.getGameState().getScoreStats(levelNumberDescriptor);
		if (prevScores != null) {
			prevHighScore = prevScores.getValue(ScoreStats.Key.SCORE);
			visibleHighScore.set(prevHighScore);
			finalHighScore.set(prevHighScore);
		} else
			prevHighScore = 0;

		finalLevelpackScore.set(prevLevelpackScore);

		lastCollisionTime = -COLLISION_TIME_THRESHOLD;

		we3d.setEnabled(true);

		// A level track only replaces menu music; a level track already playing keeps running.
		if ("Menu".equals(MusicManagerSingleton.getCurrentMusicAlias())) {
			MusicManagerSingleton.playRandomLevelTrack();
		}
	}

	/**
	 * Tray balls are filled and the physics clock reset before the state becomes ACTIVE, since
	 * motion listeners and prepareToRender act only in ACTIVE.
	 */
	protected void start() {
		populateTrayBalls();

		PhysicsHandler ph = VaxApp.getPhysicsHandler();
		ph.resetInternalTime();
		ph.setGravityFactor(worldDescriptor.getGravityFactor());
		ph.setEnabled(true);

		levelState = GameLevel.State.ACTIVE;

		levelStartMillis = wasReload ? VaxApp.getGameState().getLastLevelStartMillis() : System.currentTimeMillis();
		VaxApp.getGameState().setCurrentLevel(this);
	}

	/**
	 * Ignored during any transition. Physics stops first and the start time is handed on, so the
	 * reloaded level (wasReload true) keeps the same level timer.
	 */
	public void reload() {
		if (!levelState.isTransition()) {
			terminatePhysics();
			levelState = GameLevel.State.INACTIVE_TRANSITION;

			VaxApp.getGameState().setLastLevelStartMillis(levelStartMillis);
			VaxApp.scheduleLevelChange(getReloadedLevel3D());
		}
	}

	protected GameLevelGenerator<Level3D> getReloadedLevel3D() {
		return createGenerator(levelNumberDescriptor.getLevelNr(), true);
	}

	/**
	 * In-place restart used by the R cheat: balls and stars are rebuilt without reloading the
	 * level, and the trace restarts at the start position. lastCollisionTime is offset from the
	 * current physics time because the physics clock is not reset here.
	 */
	protected final void reset() {
		modelManager.dispose(cueBall);

		for (ObjectBall ob : objectBalls)
			modelManager.dispose(ob);
		objectBalls.clear();
		removeStars();
		createGameObjects();

		traceHandler.end();
		traceHandler.resetTrace();
		traceHandler.begin(startPos);

		modelManager.reset();
		modelManager.init(VaxApp.getWorldEngine3D());

		shotsFired = false;
		lastCollisionTime = VaxApp.getPhysicsHandler().getInternalTime() - COLLISION_TIME_THRESHOLD;

		// All scores are zeroed, then populateTrayBalls restores the initial tray count.
		scoreStats.setAllValues(0);
		populateTrayBalls();
	}

	@Override
	public void prepareToRender() {
		// A loss needs a level in ACTIVE, a shot fired, the current ball shot, still active (not
		// in a hole) and at rest, and no tray balls left.
		if (levelState == GameLevel.State.ACTIVE && shotsFired && cueBall.active && ballUsedAlready && !isCueBallMoving()
				&& scoreStats.getValue(ScoreStats.Key.BALLS_LEFT) == 0)
			lose();
		else {
			CameraPositionSettings cps = worldDescriptor.getCurrentCameraSettings();
			// A tracking camera looks at the cue ball; with a positive speed factor it tweens over
			// fade time divided by the factor (fade 1 and factor 4 give 0.25), otherwise it snaps
			// to the settings.
			if (cps != null && cps.isTracking()) {
				cueBall.getPosition(cps.getLookAt());
				cps.calc();

				float trackingSpeedFactor = cps.getTrackingSpeedFactor();
				if (trackingSpeedFactor > 0) {
					Float9 f9 = VectorUtils.tempFloat9.obtain();

					Tween.to(VaxApp.getWorldEngine3D().getCamera(), CameraExAccessor.POSITION_DIRECTION_UP,
							worldDescriptor.getBaseFadeTime() / trackingSpeedFactor).target(Transform.getPositionDirectionUp(cps, f9.val))
							.start(VaxApp.getTweenManager());

					VectorUtils.tempFloat9.release(f9);
				} else {
					CameraEx dest = VaxApp.getWorldEngine3D().getCamera();
					Transform.set(cps, dest);
					dest.update();
				}
			}

			// The impulse is the horizontal displacement scaled by (radiusSq - dist2) * strength,
			// so it grows toward the hole centre; e.g. radiusSq 4, dist2 1 and strength 0.5 scale
			// a unit displacement to an impulse of 1.5.
			float attractorRadiusSq = worldDescriptor.getAttractorRadiusSq();
			float attractorStregnthFactor = worldDescriptor.getAttractorStrengthFactor();

			if (cueBallAttractorEnabled)
				for (BoundingBoxEx holeBB : holeBBs) {
					Vector3 holeDisp = holeBB.getCenter(VectorUtils.tempVector3.obtain()).sub(cueBall.ballPosition);
					holeDisp.y = 0f; // consider as circle for LQ repulsion areas
					float dispLen2 = holeDisp.len2();

					if (dispLen2 < attractorRadiusSq) {
						holeDisp.scl((attractorRadiusSq - dispLen2) * attractorStregnthFactor);
						cueBall.getRigidBody().applyImpulse(holeDisp.x, holeDisp.y, holeDisp.z);
					}

					VectorUtils.tempVector3.release(holeDisp);
				}

			if (objectBallAttractorEnabled)
				for (ObjectBall ob : objectBalls)
					for (BoundingBoxEx holeBB : holeBBs) {
						Vector3 holeDisp = holeBB.getCenter(VectorUtils.tempVector3.obtain()).sub(ob.ballPosition);
						holeDisp.y = 0f; // consider as circle for LQ repulsion areas
						float dispLen2 = holeDisp.len2();

						if (dispLen2 < attractorRadiusSq) {
							holeDisp.scl((attractorRadiusSq - dispLen2) * attractorStregnthFactor);
							ob.getRigidBody().applyImpulse(holeDisp.x, holeDisp.y, holeDisp.z);
						}

						VectorUtils.tempVector3.release(holeDisp);
					}

			// Switches shadow planes in or out when the user settings change during play, and
			// keeps their positions current while enabled.
			if (areStaticShadowsNeeded()) {
				if (!lastStaticShadowsEnabled) {
					modelManager.add(cueBall.shadowPlane);
					for (ObjectBall ob : objectBalls)
						modelManager.add(ob.shadowPlane);

					lastStaticShadowsEnabled = true;
					MainLogger.info("LQ shadows enabled/added");
				}

				cueBall.updateShadowPlane();
				for (ObjectBall ob : objectBalls)
					ob.updateShadowPlane();
			} else if (lastStaticShadowsEnabled) {
				modelManager.remove(cueBall.shadowPlane);
				for (ObjectBall ob : objectBalls)
					modelManager.remove(ob.shadowPlane);

				lastStaticShadowsEnabled = false;
				MainLogger.info("LQ shadows disabled/removed");
			}

			// While the active cue ball moves, the trace follows it and air time is measured:
			// after AIR_THRESHOLD without surface contact a jump is scored and airStart becomes
			// -1, so landing then plays the ground-hit sound once.
			if (isCueBallMoving() && cueBall.active) {
				traceHandler.begin();
				traceHandler.drawTrace(cueBall.getPosition());

				if (cueBall.isInAir()) {
					if (cueBall.airStart == 0)
						cueBall.airStart = VaxApp.getPhysicsHandler().getInternalTime();
					else if (cueBall.airStart != -1 && VaxApp.getPhysicsHandler().getInternalTime() - cueBall.airStart > CueBall.AIR_THRESHOLD) {
						onJump(cueBall.ballPosition);
						cueBall.airStart = -1f;
					}
				} else {
					if (cueBall.airStart == -1)
						play(BpSfx.BallHitGround);

					cueBall.airStart = 0;
				}
			}

			else {
				traceHandler.end();
				traceHandler.fade();
			}

		}
	}

	protected boolean lastStaticShadowsEnabled;

	protected final TraceHandler traceHandler;

	/**
	 * Static shadows are needed whenever dynamic shadows are off, or when they are forced on.
	 */
	protected final boolean areStaticShadowsNeeded() {
		final UserSettings us = VaxApp.getUserSettings();
		return us.alwaysAddStaticShadows.get() || !us.dynamicShadowsEnabled.get();
	}

	/**
	 * Only ACTIVE and PAUSED swap state; in every state the physics handler is enabled or disabled
	 * to match the argument.
	 */
	public void setPause(boolean pause) {
		switch (levelState) {
		case ACTIVE:
			if (pause)
				levelState = GameLevel.State.PAUSED;
			break;
		case PAUSED:
			if (!pause)
				levelState = GameLevel.State.ACTIVE;
			break;
		default:
			break;
		}

		VaxApp.getPhysicsHandler().setEnabled(!pause);
	}

	public Boolean isPaused() {
		return (levelState == GameLevel.State.PAUSED);
	}

	/**
	 * Creates the cue ball at startPos, one object ball per Ball node lifted by the ball radius
	 * and tinted by the node's first part material, then the stars; object balls register
	 * themselves in objectBalls.
	 */
	protected final void createGameObjects() {
		cueBall = new CueBall(startPos);

		for (Node node : GfxUtils.getNodes(modelLevel, "Ball")) {
			Vector3 tmp = VectorUtils.tempVector3.obtain();
			new ObjectBall(GfxUtils.getNodeCenter(node, tmp).add(0, worldDescriptor.getBallRadius(), 0),
					getMaterialColorRGBA(node.parts.first().material));
			VectorUtils.tempVector3.release(tmp);
		}

		createStars();
	}

	/**
	 * Disposes star and plane at once with no tween, unlike disappear; used by reset and when
	 * stars reset on a new ball.
	 */
	private void removeStars() {
		for (BonusStar bs : bonusStars) {
			modelManager.dispose(bs);
			modelManager.dispose(bs.bonusStarPlane);
		}

		bonusStars.clear();
	}

	private void createStars() {
		for (Node node : GfxUtils.getNodes(modelLevel, "Star"))
			new BonusStar(node);
	}

	protected GameCameraInputController createCameraInputController() {
		return new LevelCameraInputController();
	}

	protected LevelGestureListener createLevelGestureListener(CameraInputControllerEx cameraInputControllerEx) {
		return new LevelGestureListener(cameraInputControllerEx);
	}

	public ScoreStats getScoreStats() {
		return scoreStats;
	}

	public LevelNumberDescriptor getLevelNumberDescriptor() {
		return levelNumberDescriptor;
	}

	public GameLevel.State getLevelState() {
		return levelState;
	}

	public long getLevelStartMillis() {
		return levelStartMillis;
	}

	public void setLevelStartMillis(long levelStartMillis) {
		this.levelStartMillis = levelStartMillis;
	}

	/**
	 * Adds one fewer than the initial count, e.g. 3 gives BALLS_LEFT 2, since the cue ball already
	 * placed at startPos covers the difference; a count of 1 or less adds none.
	 */
	protected void populateTrayBalls() {
		// note the -1
		for (int i = worldDescriptor.getInitialTrayBalls() - 1; i > 0; --i)
			addTrayBall();
	}

	protected boolean isEasy() {
		return cueBallAttractorEnabled || objectBallAttractorEnabled;
	}

	protected void vibrateShort() {
		// Vibrates for a tenth of the engine fade time.
		VaxApp.vibrate(VaxApp.getEngineSettings().getFadeTime() * .1f);
	}

	/**
	 * The cast assumes a Bullet rigid body; null rigid bodies compare as not equal.
	 */
	protected static boolean bcoEquals(btCollisionObject bco, RigidBody rb) {
		return rb != null && bco == ((BulletRigidBody) rb).getBtRigidBody();
	}

	/**
	 * Copies the diffuse color, or uses a new Color (all channels zero) when there is none, and
	 * takes alpha from the blending attribute's opacity when one exists.
	 */
	protected static final Color getMaterialColorRGBA(Material material) {
		ColorAttribute attr = material.get(ColorAttribute.class, ColorAttribute.Diffuse);
		final Color color;
		if (attr == null)
			color = new Color();
		else
			color = attr.color.cpy();

		BlendingAttribute attr2 = material.get(BlendingAttribute.class, BlendingAttribute.Type);
		if (attr2 != null)
			color.a = attr2.opacity;

		return color;
	}

	protected final void endBallGrab() {
		aimLine.visible = false;
		cueBall.grabbed = false;
	}

	/**
	 * Cancels any aim, advances the camera number and tweens to that slot; number -1, no slots, or
	 * an empty slot fall back to the descriptor's current view. The tween's target copies the
	 * values, so the pooled Float9 is released right away.
	 */
	public Tween tweenNextCamera() {
		endBallGrab();

		cameraTweening = true;

		int curCam = worldDescriptor.incCurrentCameraNr();
		Float9 f9 = VectorUtils.tempFloat9.obtain();
		Tween tween = Tween
				.to(VaxApp.getWorldEngine3D().getCamera(), CameraExAccessor.POSITION_DIRECTION_UP, worldDescriptor.getBaseFadeTime())
				.target(
						Transform.getPositionDirectionUp(
								curCam == -1 || allCameraPositionSettings == null || allCameraPositionSettings[curCam] == null ? worldDescriptor
										.getCurrentCameraView() : allCameraPositionSettings[curCam], f9.val))
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						cameraTweening = false;
					}
				}).start(VaxApp.getTweenManager());
		VectorUtils.tempFloat9.release(f9);
		return tween;
	}

	protected final List<BoundingBoxEx> getNodesBoundingBoxes(String prefix) {
		return GfxUtils.getNodesBoundingBoxes(modelLevel, prefix);
	}

	protected final GdxArrayList<MeshPart> getLevelMeshes(String prefix) {
		return GfxUtils.getMeshParts(modelLevel, prefix);
	}

	/**
	 * Returns null for an empty mesh list; otherwise the body gets the material for the prefix and
	 * is owned by bulletDisposableManager.
	 */
	protected final RigidBody constructRigidBody(GdxArrayList<MeshPart> meshParts, String materialPrefix) {
		RigidBody rb;
		if (meshParts.isEmpty())
			rb = null;
		else {
			rb = RigidBodyFactory.createStaticBody(meshParts);
			worldDescriptor.setPhysicsMaterialDescriptor(rb, materialPrefix);

			bulletDisposableManager.add(rb);
		}

		return rb;
	}

	protected final RigidBody constructRigidBody(String prefix) {
		return constructRigidBody(getLevelMeshes(prefix), prefix);
	}

	/**
	 * Wraps around the levelpack: with 10 levels, level 1 gives 10 here and nextLevelNrLooped
	 * gives 1 for level 10. The non-looped versions return null at the ends instead.
	 */
	public int prevLevelNrLooped() {
		int levelNr = levelNumberDescriptor.getLevelNr();
		return levelNr <= 1 ? worldDescriptor.getCurrentLevelpackSize() : levelNr - 1;
	}

	public int nextLevelNrLooped() {
		int levelNr = levelNumberDescriptor.getLevelNr();
		return levelNr == worldDescriptor.getCurrentLevelpackSize() ? 1 : levelNr + 1;
	}

	public Integer prevLevelNr() {
		int levelNr = levelNumberDescriptor.getLevelNr();
		return levelNr <= 1 ? null : levelNr - 1;
	}

	public Integer nextLevelNr() {
		int levelNr = levelNumberDescriptor.getLevelNr();
		return levelNr == worldDescriptor.getCurrentLevelpackSize() ? null : levelNr + 1;
	}

	protected void play(BpSfx bpSfx) {
		bpSfx.play(soundManager);
	}

	/**
	 * Intersects the camera's pick ray with the XZ plane and returns the shared toWorld vector.
	 */
	protected Vector3 screenToWorldPlane(float x, float y) {
		Ray pickRay = VaxApp.getWorldEngine3D().getCamera().getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, VectorUtils.XZ_PLANE, toWorld);
		MainLogger.verbose("screenToWorldPlane(", x, ",", y, ") = ", toWorld);
		return toWorld;
	}

	protected Vector3 screenToWorldOffsetY(float x, float y, float offsetY) {
		screenToWorldPlane(x, y);
		toWorld.y = offsetY;
		return toWorld;
	}

	/**
	 * Lifts the point to the ball radius so distances are measured at the height of the ball's
	 * centre.
	 */
	protected final Vector3 screenToWorldBall(float x, float y) {
		return screenToWorldOffsetY(x, y, worldDescriptor.getBallRadius());
	}

	/**
	 * Stops the ball, teleports it (which ends the trace), wakes the body so physics resumes at
	 * the new spot, starts a new trace there and allows a new shot.
	 */
	protected final void setBallResting(Vector3 position) {
		cueBall.setLinearVelocity(0.0f, 0.0f, 0.0f);
		cueBall.setAngularVelocity(0.0f, 0.0f, 0.0f);
		cueBall.setPosition(position);
		cueBall.activate();

		traceHandler.begin(position);

		ballUsedAlready = false;
	}

	public boolean getNewBall() {
		boolean removed = false;
		// Needs a ball that was shot, is still active and a tray ball to take; e.g. BALLS_LEFT 2
		// becomes 1 and keeps that value across the score reset below.
		if (ballUsedAlready && cueBall.active && removeTrayBall()) {
			setBallResting(startPos);

			if (worldDescriptor.isStarsResetOnNewBall()) {
				removeStars();
				createStars();
			}

			// keep remaining balls and used shots across the score reset
			int ballsLeft = scoreStats.getValue(ScoreStats.Key.BALLS_LEFT);
			// Every other value, SCORE included, starts again from zero for the new ball.
			int shotsUsed = scoreStats.getValue(ScoreStats.Key.SHOTS);
			scoreStats.setAllValues(0);
			scoreStats.addToValue(ScoreStats.Key.BALLS_LEFT, ballsLeft);
			scoreStats.addToValue(ScoreStats.Key.SHOTS, shotsUsed);

			removed = true;
		}

		return removed;
	}

	public void addTrayBall() {
		scoreStats.addToValue(ScoreStats.Key.BALLS_LEFT, 1);
	}

	/**
	 * BALLS_LEFT never drops below zero; a false result means no ball was available.
	 */
	public boolean removeTrayBall() {
		final boolean removed;
		if (scoreStats.getValue(ScoreStats.Key.BALLS_LEFT) <= 0)
			removed = false;
		else {
			scoreStats.addToValue(ScoreStats.Key.BALLS_LEFT, -1);
			removed = true;
		}

		return removed;
	}

	protected boolean isMoving(ModelRigidBody mrb) {
		// Reports false once the static bodies are disposed, so no velocity is read after physics
		// is torn down.
		return !bulletDisposableManager.isDisposed() && mrb.getLinearVelocity().len() > LINEAR_SLEEPING_THRESHOLD;
	}

	public boolean isPlayerActionHinted() {
		// True when the current ball was shot and is still active and either it has stopped or
		// TRAY_BALL_BLINK_DELAY has passed since the impulse.
		return (!isCueBallMoving() || VaxApp.getPhysicsHandler().getInternalTime() - lastCueBallImpulseTime > TRAY_BALL_BLINK_DELAY) && ballUsedAlready
				&& cueBall.active;
	}

	public boolean isShotsFired() {
		return shotsFired;
	}

	public boolean isCueBallMoving() {
		return isMoving(cueBall);
	}

	protected NumericLabel floatingLabel(Vector3 position, int targetValue) {
		return floatingLabel(position, targetValue, false, true);
	}

	protected NumericLabel floatingLabel(Vector3 position, int targetValue, boolean projectPosition2D) {
		return floatingLabel(position, targetValue, false, projectPosition2D);
	}

	/**
	 * After 3x the fade time the label fades to alpha 0 over 5x the fade time, then is removed
	 * from the world engine. 3D labels grow from 0.3 to full scale and rise 40 in z from the world
	 * Y, placed at (x, -z); 2D labels fade in and grow from half scale.
	 */
	protected NumericLabel floatingLabel(Vector3 position, int targetValue, boolean use3D, boolean projectPosition2D) {
		final NumericLabel label = new NumericLabel(defaultLabelStyle);

		final float scaleFactor = use3D ? BASE_FLOATING_LABEL_SIZE : BASE_FLOATING_LABEL_SIZE * LABEL_2D_SIZE_FACTOR;

		label.value.set(targetValue);

		final float baseTime = VaxApp.getEngineSettings().getFadeTime();

		Tween.to(label, ActorAccessor.ALPHA, baseTime * 5).delay(baseTime * 3).target(0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				VaxApp.getWorldEngine3D().removeSprite(label);
			}
		}).start(VaxApp.getTweenManager());

		if (use3D) {
			label.scale.set(scaleFactor * .3f);
			Tween.to(label.scale, FloatPropertyAccessor.VALUE, baseTime * 4).target(scaleFactor).start(VaxApp.getTweenManager());

			label.z.set(position.y);
			Tween.to(label.z, FloatPropertyAccessor.VALUE, baseTime * 8).target(position.y + 40f).start(VaxApp.getTweenManager());

			label.setPosition(position.x, -position.z);

			spriteManager3D.add(label);
		} else {
			label.scale.set(scaleFactor * .5f);
			label.getColor().a = 0;
			GfxUtils.fadeIn(label);

			Tween.to(label.scale, FloatPropertyAccessor.VALUE, baseTime * 4).target(scaleFactor).start(VaxApp.getTweenManager());

			final float x = VaxApp.getDisplayRatio();

			if (projectPosition2D) {
				Vector3 worldToScreen = VectorUtils.tempVector3.obtain().set(position);
				final float y = 1f;
				// Projects onto a viewport spanning -ratio..ratio horizontally and -1..1
				// vertically, so the label lands in the same space the unprojected branch uses
				// after shifting x by the display ratio.
				VectorUtils.project(worldToScreen, VaxApp.getWorldEngine3D().getCamera().combined, -x, -y, 2f * x, 2f * y);
				label.setPosition(worldToScreen.x, worldToScreen.y);
				VectorUtils.tempVector3.release(worldToScreen);
			} else
				label.setPosition(position.x - x, position.y);

			spriteManager2D.add(label);
		}

		return label;
	}

	protected void terminatePhysics() {
		// Physics is disabled before the bodies are disposed; the idempotent dispose lets reload,
		// win, lose and dispose all call this.
		VaxApp.getPhysicsHandler().setEnabled(false);
		bulletDisposableManager.disposeIdempotent();
	}

	/**
	 * A null generator reloads the current level; otherwise, when slide-out is on, the camera
	 * slides to slideFactor * table width before the change is scheduled.
	 */
	public void changeLevel(final GameLevelGenerator<Level3D> newLevelGenerator) {
		terminatePhysics();

		if (newLevelGenerator == null)
			VaxApp.scheduleLevelChange(getReloadedLevel3D());
		else if (VaxApp.getUserSettings().cameraSlideOut.get()) {
			Tween.to(VaxApp.getWorldEngine3D().getCamera(), CameraExAccessor.POSITION_X, worldDescriptor.getBaseFadeTime())
					.target(slideFactor * worldDescriptor.getTableDimensions().x).setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							VaxApp.scheduleLevelChange(newLevelGenerator);
						}
					}).start(VaxApp.getTweenManager());
		} else
			VaxApp.scheduleLevelChange(newLevelGenerator);
	}

	/**
	 * On the last level nextLevelNr() is null, so with quick level end a win reloads the same
	 * level.
	 */
	protected void win() {
		win(createGenerator(nextLevelNr()));
	}

	protected void win(GameLevelGenerator<Level3D> newLevelGenerator) {
		// The transition guard makes later destructor hits in following frames do nothing, since
		// onWin sets WON_TRANSITION first.
		if (!levelState.isTransition()) {
			onWin();

			if (VaxApp.getUserSettings().quickLevelEnd.get())
				changeLevel(newLevelGenerator);
			else
				scheduleChangeToLevelEndMenu();
		}
	}

	protected void lose() {
		if (!levelState.isTransition()) {
			onLose();

			if (VaxApp.getUserSettings().quickLevelEnd.get())
				changeLevel(null);
			else
				scheduleChangeToLevelEndMenu();
		}
	}

	/**
	 * Tweens the final figures for the end menu: e.g. previous high 120 and score 150 give a
	 * difference of 30, so the high score tweens to 150 and a levelpack score of 1000 to 1030;
	 * without improvement only the final score moves. The transition state then becomes its final
	 * state.
	 */
	protected void changeToLevelEndMenu() {
		final float fadeTime = VaxApp.getEngineSettings().getFadeTime() * VaxApp.getCurrentWorldDescriptor().getFinalScoreTweenTimeFactor();
		final TweenManager tm = VaxApp.getTweenManager();

		final int score = scoreStats.getValue(ScoreStats.Key.SCORE);
		Tween.to(finalScore, IntegerPropertyAccessor.VALUE, fadeTime).target(score).start(tm);

		final int highScoreDiff = score - prevHighScore;
		if (highScoreDiff > 0) {
			Tween.to(finalHighScore, IntegerPropertyAccessor.VALUE, fadeTime).target(score).start(tm);
			Tween.to(finalLevelpackScore, IntegerPropertyAccessor.VALUE, fadeTime).target(prevLevelpackScore + highScoreDiff).start(tm);
		}

		switch (levelState) {
		case LOST_TRANSITION:
			levelState = GameLevel.State.LOST;
			break;
		case WON_TRANSITION:
			levelState = GameLevel.State.WON;
			break;
		case INACTIVE_TRANSITION:
			levelState = GameLevel.State.INACTIVE;
			break;
		default:
			break;
		}

		VaxApp.changeCurrentMenu(LevelEndMenu.class);

		if (MENU_COUNTER.isFull())
			VaxApp.getPlatformAbstractionLayer().showAdvertisment();
		MENU_COUNTER.increment();
	}

	/**
	 * A negative delay throws, zero switches immediately, and a positive delay schedules the
	 * switch through the tween manager.
	 */
	protected void scheduleChangeToLevelEndMenu() {
		final float levelEndDelay = worldDescriptor.getLevelEndDelay();
		if (levelEndDelay < 0)
			throw new IllegalArgumentException("levelEndDelay should be >= 0");

		if (levelEndDelay == 0)
			changeToLevelEndMenu();
		else {
			Tween.call(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					changeToLevelEndMenu();
				}
			}).delay(levelEndDelay).start(VaxApp.getTweenManager());
		}
	}

	protected void scoreEvent(Vector3 position, EventScoreMap.Event event) {
		scoreEvent(position, worldDescriptor.getScoreForEvent(event));
	}

	protected void scoreEvent(Vector3 position, int score) {
		scoreEvent(position, score, true);
	}

	protected void scoreEvent(Vector3 position, int score, boolean projectPosition2D) {
		MainLogger.debug("score: ", score);

		// Scores count only after the first shot. The compound multiplication truncates to int,
		// e.g. 25 * 0.5 gives 12 and 1 * 0.5 gives 0, so zero is checked again.
		if (shotsFired && score != 0) {
			if (isEasy())
				score *= worldDescriptor.getEasyModeScoreFactor();

			if (score != 0) {
				if (position != null)  
					floatingLabel(position, score, projectPosition2D);

				final ScoreStats ss = VaxApp.getGameState().getScoreStats(levelNumberDescriptor);
				final IntegerProperty scoreProp = scoreStats.getValueProperty(ScoreStats.Key.SCORE);
				// Compares against the stored level score, with 0 when the level has none, to
				// decide whether the visible high score also moves.
				final Integer highScore = ss == null ? 0 : ss.getValue(ScoreStats.Key.SCORE).intValue();

				final int newScore = scoreProp.get() + score;
				scoreProp.set(newScore);

				Tween.to(visibleScore, IntegerPropertyAccessor.VALUE, VaxApp.getEngineSettings().getFadeTime()).target(newScore)
						.start(VaxApp.getTweenManager());

				if (newScore > highScore) {
					Tween.to(visibleHighScore, IntegerPropertyAccessor.VALUE, VaxApp.getEngineSettings().getFadeTime()).target(newScore)
							.start(VaxApp.getTweenManager());
				}
			}
		}

	}

	public Integer getVisibleScore() {
		return visibleScore.get();
	}

	public Integer getVisibleHighScore() {
		return visibleHighScore.get();
	}

	public Integer getFinalScore() {
		return finalScore.get();
	}

	public Integer getFinalHighScore() {
		return finalHighScore.get();
	}

	public Integer getFinalLevelpackScore() {
		return finalLevelpackScore.get();
	}

	/**
	 * impulse is the aim displacement from panStop and is scaled in place. With multiple shots
	 * allowed, each shot takes a tray ball; otherwise a ball already shot ignores it.
	 */
	protected void onCueBallImpulse(Vector3 impulse) {
		MainLogger.info("ball impulse (raw): ", impulse);

		BpSfx.AimingEnded.play(soundManager);

		if (cueBall.active) {
			if (worldDescriptor.isMultipleShotsAllowed())
				removeTrayBall();
			else if (ballUsedAlready)
				return;

			shotsFired = true;
			ballUsedAlready = true;

			lastCueBallImpulseTime = VaxApp.getPhysicsHandler().getInternalTime();

			float forceFactor = worldDescriptor.getForceFactor();

			UserSettings us = VaxApp.getUserSettings();
			// The default exponent setting is 2.
			final int exponentialForceFactor = us.useDefaultExponentialForceFactor.get() ? 2 : us.exponentialForceFactor.get();

			// With exponent k, base = 2^(k-1) and the force is scaled by (base^d - 1) / (base -
			// 1), where d is pull length over max pan distance: for k = 2, d 0.5 gives 0.414 and d
			// 1 gives 1. k = 1 keeps the linear force, where base - 1 would be zero.
			if (exponentialForceFactor != 1) {
				final float distFactor;
				if (VaxApp.getUserSettings().doubleAimLine.get()) {
					// The doubled aim line is twice as long, so the distance is halved to keep the
					// same force range.
					distFactor = .5f * impulse.len() / worldDescriptor.getMaxPanDistance();
				} else {
					distFactor = impulse.len() / worldDescriptor.getMaxPanDistance();
				}

				final float base = 1 << (exponentialForceFactor - 1);
				final float alpha = 1 / (base - 1);

				forceFactor = (float) (forceFactor * (alpha * Math.pow(base, distFactor) - alpha));
			}

			if (VaxApp.getUserSettings().reverseImpulseDirection.get())
				forceFactor = -forceFactor;

			impulse.scl(forceFactor);

			MainLogger.info("ball impulse (scaled): ", impulse);
			cueBall.applyImpulse(impulse);

			// Collision and jump counters restart per shot, so bounce and jump multipliers build
			// up only within one shot.
			scoreStats.putValue(ScoreStats.Key.COLLISIONS, 0);
			scoreStats.putValue(ScoreStats.Key.JUMPS, 0);
			scoreStats.addToValue(ScoreStats.Key.SHOTS, 1);
		}

	}

	/**
	 * Throttled by COLLISION_TIME_THRESHOLD and skipped for materials without a sound. The bounce
	 * score is multiplied by the shot's collision count after incrementing, so bounces score 1x,
	 * 2x, 3x the base value.
	 */
	protected void onCueBallCollision(PhysicsMaterialDescriptor physicsMaterialDescriptor) {
		final String soundName = worldDescriptor.getSoundNameForPMD(physicsMaterialDescriptor);
		final float time = VaxApp.getPhysicsHandler().getInternalTime();

		if (soundName != null && lastCollisionTime + COLLISION_TIME_THRESHOLD <= time) {
			lastCollisionTime = time;
			soundManager.playFiltered(soundName);
			vibrateShort();

			scoreEvent(cueBall.ballPosition, worldDescriptor.getScoreForEvent(EventScoreMap.Event.Bounce) * scoreStats.addToValue(ScoreStats.Key.COLLISIONS, 1));
		}
	}

	protected void onJump(Vector3 position) {
		// Scored at the cue ball's current position; the jump multiplier grows like the bounce
		// multiplier.
		scoreEvent(cueBall.ballPosition, worldDescriptor.getScoreForEvent(EventScoreMap.Event.Jump) * scoreStats.addToValue(ScoreStats.Key.JUMPS, 1));
	}

	protected void onObjectBallInHole(Vector3 position) {
		MainLogger.debug("object ball in hole");

		play(BpSfx.ObjectBallInHole);
		vibrateShort();

		scoreStats.addToValue(ScoreStats.Key.OBJECT_BALLS, 1);

		scoreEvent(position, EventScoreMap.Event.ObjectBallInHole);
	}

	protected void onBallGrabbed() {
		cueBall.grabbed = true;

		BpSfx.AimingStarted.play(soundManager);
	}

	/**
	 * The motion listener keeps running after active is cleared, so a later destructor hit by the
	 * same ball wins the level.
	 */
	protected void onCueBallInHole(Vector3 position) {
		MainLogger.debug("cueball in hole");

		play(BpSfx.CueBallInHole);
		vibrateShort();

		scoreEvent(position, EventScoreMap.Event.CueBallInHole);

		traceHandler.end();
		cueBall.active = false;
	}

	protected void onWin() {
		// The state is set before anything else so the transition guards block re-entry while the
		// steps below run.
		levelState = GameLevel.State.WON_TRANSITION;
		MainLogger.info("win");

		terminatePhysics();

		VaxApp.vibrate(VaxApp.getEngineSettings().getFadeTime() * .5f, new float[] { 1f, -1f, 1f });

		final int totalTrayBalls = scoreStats.getValue(ScoreStats.Key.BALLS_LEFT);
		if (totalTrayBalls > 0) {
			// Tray-ball actors carry this prefix plus their number; each numbered up to BALLS_LEFT
			// earns one BallRemaining score, labelled at the right edge and vertical middle of its
			// rectangle in unprojected 2D space.
			final String trayBallPrefix = "LevelOverlayMenu_TrayBall_00";

			// process score for ball tray balls
			for (MenuActor ma : VaxApp.getMenuManager().getMenu(LevelOverlayMenu.class).getMenuActors()) {
				String id = ma.getId();
				if (id.startsWith(trayBallPrefix)) {
					int n = Integer.parseInt(id.substring(trayBallPrefix.length()));

					if (n <= totalTrayBalls) {
						Rectangle rect = ma.getRectangle();
						final Vector3 pos = VectorUtils.tempVector3.obtain();
						pos.set(rect.x + rect.width, rect.y + rect.height * .5f, 0);
						scoreEvent(pos, worldDescriptor.getScoreForEvent(EventScoreMap.Event.BallRemaining), false);
						VectorUtils.tempVector3.release(pos);
					}
				}
			}
		}

		// The game state receives the stats after the remaining-ball scores have been added.
		VaxApp.getGameState().levelWon(levelNumberDescriptor, scoreStats);
	}

	protected void onLose() {
		// Clearing active keeps the lose check and aiming from acting on the ball again.
		levelState = GameLevel.State.LOST_TRANSITION;
		MainLogger.info("lose");

		terminatePhysics();

		VaxApp.vibrate(VaxApp.getEngineSettings().getFadeTime() * .5f, new float[] { 1f, -1f, 1f });

		cueBall.active = false;
	}

	protected void onStarCollected(Vector3 starPosition, float starRadius) {
		MainLogger.debug("star collected");

		play(BpSfx.StarCollected);
		vibrateShort();

		scoreStats.addToValue(ScoreStats.Key.STARS, 1);
		if (worldDescriptor.isGainBallOnStarCollected())
			addTrayBall();

		// The label sits at the top of the star, its centre raised by its radius.
		scoreEvent(VectorUtils.tempVector3.obtain().set(starPosition.x, starPosition.y + starRadius, starPosition.z), EventScoreMap.Event.StarCollected);
	}

	protected boolean areCheatKeysEnabled() {
		// Cheats need debug mode with left Alt and left Ctrl held together.
		return VaxApp.isDebug() && Gdx.input.isKeyPressed(Keys.ALT_LEFT) && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT);
	}

	/**
	 * Digit keys set the physics speed and other keys run a debug action; a key not matched falls
	 * through to the shift table below. A false result lets keyDown run the normal command.
	 */
	protected boolean handleCheat(int keycode) {
		boolean handled = true;

		if (keycode >= Keys.NUM_0 && keycode <= Keys.NUM_9) {
			float speedFactor = speedFactorC * (float) Math.pow(keycode - Keys.NUM_0, speedFactorA);
			VaxApp.getPhysicsHandler().setSpeedFactor(speedFactor);
		} else
			switch (keycode) {
			case Keys.GRAVE:
				final PhysicsHandler ph = VaxApp.getPhysicsHandler();
				if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
					ph.setEnabled(!ph.isEnabled());
				else
					ph.setDebug(!ph.isDebug());
				break;
			case Keys.X:
				String exportName = "World" + StringUtils.toStringPadded(worldDescriptor.getWorldNr(), 2) + worldDescriptor.getLevelModelName(levelNumberDescriptor.getLevelNr());
				MainLogger.info("exporting editor markers to '", exportName, "'...");

				final ObjMarkerWriter objMarkerWriter = new ObjMarkerWriter(exportName, 1f);
				objMarkerWriter.write(cueBall, "CueBall");
				objMarkerWriter.writeAll(objectBalls, "Ball");
				objMarkerWriter.writeAll(bonusStars, "Star", 12.35f);
				objMarkerWriter.dispose();
				break;
			case Keys.Q:
				VaxApp.changeCurrentMenu(LevelEndMenu.class);
				break;
			case Keys.F12:
				VaxApp.getWorldEngine3D().setEnabled(!VaxApp.getWorldEngine3D().isEnabled());
				break;
			case Keys.F4:
				scoreEvent(null, Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) ? 100 : 1);
				break;
			case Keys.F1:
				addTrayBall();
				break;
			case Keys.F2:
				removeTrayBall();
				break;
			case Keys.G:
				for (BonusStar bs : bonusStars)
					bs.disappear();
				break;
			case Keys.R:
				reset();
				break;
			case Keys.F5:
				ballUsedAlready = false;
				break;
			case Keys.BACKSLASH:
				tweenNextCamera();
				break;
			case Keys.F3:
				// cycle texture quality through 1..8
				Property<Integer> tq = VaxApp.getUserSettings().textureQualityInt;
				int tqInt = tq.get();
				tq.set(tqInt == 8 ? 1 : tqInt + 1);
				break;
			case Keys.Z:
				MainLogger.log(VaxApp.getTimeCounter().getCounterMap().toString());
				break;
			default:
				handled = false;
				break;
			}

		// Save and export commands are checked only when the first table did not handle the key
		// and left Shift is held.
		if (!handled && Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
			handled = true;

			switch (keycode) {
			case Keys.W:
				VaxApp.getCurrentWorldDescriptor().save();
				break;
			case Keys.S:
				VaxApp.getUserSettings().save();
				break;
			case Keys.C:
				StateUtils.toFileJSON(new CameraSettings(VaxApp.getWorldEngine3D().getCamera()));
				break;
			case Keys.L:
				StateUtils.toFileJSON(new LightSettings(VaxApp.getWorldEngine3D().getLight()));
				break;
			case Keys.E:
				StateUtils.toFileJSON(VaxApp.getEngineSettings());
				break;
			default:
				break;
			}
		}

		return handled;
	}

	/**
	 * Turns touches into aiming and shots when the camera controller is idle, no menu blocks world
	 * input and no camera tween runs; otherwise events go straight to camera handling.
	 */
	protected class LevelGestureListener extends GameCameraInputController.DebugCameraGestureListener {
		protected LevelGestureListener(CameraInputControllerEx cameraInputControllerEx) {
			super(cameraInputControllerEx);
		}

		@Override
		public boolean touchDown(final float x, final float y, final int pointer, final int button) {
			VaxApp.getMenuManager().setInputEnabled(true);

			boolean touchDown;
			if (cameraInputController.isActive() || VaxApp.getCurrentMenu().isBlockingWorldInputEvents() || cameraTweening)
				touchDown = super.touchDown(x, y, pointer, button);
			else {
				if (button == Buttons.LEFT) {
					// Touches outside ACTIVE, after the ball was shot in single-shot mode, or
					// while the ball moves, only reach the camera.
					if (levelState != GameLevel.State.ACTIVE || ((ballUsedAlready && !worldDescriptor.isMultipleShotsAllowed()) || isCueBallMoving()))
						return super.touchDown(x, y, pointer, button);
					else {
						// Extended aiming grabs from anywhere and remembers the touch point;
						// otherwise only a touch within the grab radius grabs, and a miss makes
						// the ball hop instead.
						if (VaxApp.getUserSettings().extendedAiming.get()) {
							cueBallGrabStart.set(screenToWorldBall(x, y));

							onBallGrabbed();
						} else {
							Vector3 stw = screenToWorldBall(x, y);
							Vector3 ballPos = cueBall.getPosition();
							float dist_sq = stw.dst2(ballPos);

							if (dist_sq < worldDescriptor.getGrabRadiusSq()) {
								onBallGrabbed();
							} else {
								cueBall.applyImpulse(BALL_HIGHLIGHT_IMPULSE);
							}
						}
					}
				}

				touchDown = super.touchDown(x, y, pointer, button);
			}

			return touchDown;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			VaxApp.getMenuManager().setInputEnabled(true);

			boolean pan;
			if (cameraInputController.isActive() || VaxApp.getCurrentMenu().isBlockingWorldInputEvents())
				pan = super.pan(x, y, deltaX, deltaY);
			else {
				if (!cueBall.grabbed)
					pan = super.pan(x, y, deltaX, deltaY);
				else {
					final Vector3 stw = screenToWorldBall(x, y);
					final Vector3 ballPos = cueBall.getPosition();

					final float dist_sq;

					final boolean extendedAiming = VaxApp.getUserSettings().extendedAiming.get();
					// With extended aiming the pull is measured from the grab start and then
					// re-based on the ball; otherwise it is the distance from the ball.
					if (extendedAiming) {
						stw.sub(cueBallGrabStart);
						dist_sq = stw.len2();
					} else
						dist_sq = stw.dst2(ballPos);

					float minDistSq = worldDescriptor.getMinDistanceSq();
					// A pull shorter than the minimum distance hides the line and marks the grab
					// as released, so panStop fires no shot.
					if (dist_sq < minDistSq) {
						cueBall.ungrabbed = true;
						aimLine.visible = false;
					} else {
						// Menu input is blocked while a real aim is shown so the drag does not
						// trigger menu actors.
						VaxApp.getMenuManager().setInputEnabled(false);

						if (extendedAiming)
							stw.add(ballPos);

						cueBall.ungrabbed = false;
						aimLine.visible = true;

						final Vector3 ballDir = stw.cpy().sub(ballPos).nor();
						final float maxPanDist = worldDescriptor.getMaxPanDistance();
						final float maxPanDistSq = worldDescriptor.getMaxPanDistanceSq();
						final float minDist = worldDescriptor.getMinDistance();

						// Inside the max distance the line color mixes by dist_sq / maxPanDistSq;
						// beyond it the end point is clamped along the aim direction. E.g. ball at
						// origin, drag at (10,0,0) and max 5 give p2 (5,0,0) and, with the double
						// line, p1 (-5,0,0).
						if (dist_sq < maxPanDistSq) {
							GfxUtils.setToMix(aimLine.color2, worldDescriptor.getAimLineColorBegin(), worldDescriptor.getAimLineColorEnd(), dist_sq
									/ maxPanDistSq);
							aimLine.p2 = stw;

							aimLine.p1 = VaxApp.getUserSettings().doubleAimLine.get() ? ballPos.scl(2).sub(stw) : ballPos.add(ballDir.scl(minDist * 1.2f));
						}

						else {
							aimLine.color2.set(worldDescriptor.getAimLineColorEnd());
							aimLine.p2 = ballPos.cpy().add(ballDir.cpy().scl(maxPanDist));

							aimLine.p1 = ballPos
									.add(ballDir.scl(VaxApp.getUserSettings().doubleAimLine.get() ? -maxPanDist : minDist * 1.2f));
						}
					}

					pan = super.pan(x, y, deltaX, deltaY);
				}
			}

			return pan;
		}

		@Override
		public boolean panStop(final float x, final float y, final int pointer, final int button) {
			boolean panStop;
			if (cameraInputController.isActive() || VaxApp.getCurrentMenu().isBlockingWorldInputEvents()) {
				VaxApp.getMenuManager().setInputEnabled(true);
				panStop = super.panStop(x, y, pointer, button);
			} else {
				// A grab fires only when the last pan left it past the minimum distance; either
				// way the aim ends here.
				if (cueBall.grabbed) {
					if (!cueBall.ungrabbed) {
						onCueBallImpulse(aimLine.getDisplacement());
					}

					aimLine.visible = false;
					cueBall.grabbed = false;
				}

				cameraInputController.setActive(false);

				panStop = super.panStop(x, y, pointer, button);
			}

			return panStop;
		}

		@Override
		public boolean longPress(float x, float y) {
			boolean longPress;
			if (cameraInputController.isActive() || VaxApp.getCurrentMenu().isBlockingWorldInputEvents())
				longPress = super.longPress(x, y);
			else {
				// With camera rotation enabled, a long press returns the camera to the
				// descriptor's default view (-1).
				if (VaxApp.getUserSettings().cameraRotationEnabled.get()) {
					WorldEngine3D we3d = VaxApp.getWorldEngine3D();
					we3d.resetCameraTween();
					worldDescriptor.setCurrentCameraNr(-1);
				}

				longPress = super.longPress(x, y);
			}

			return longPress;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			return super.tap(x, y, count, button);
		}

	}

	/**
	 * Averages the half-extents in X and Z, e.g. widths 4 and 2 give 0.25 * 6 = 1.5.
	 */
	protected static float calcRadius(BoundingBoxEx bb) {
		return .25f * (bb.getDimensionX() + bb.getDimensionZ());
	}

	@Override
	public String toString() {
		return "[" + getClass() + "] " + levelNumberDescriptor;
	}

	@Override
	public void dispose() {
		MainLogger.log("dispose()");

		VaxApp.getGameState().setCurrentLevel(null);

		VaxApp.getWorldManager().setCameraInputController(null);
		VaxApp.getWorldManager().setGestureListener(null);

		WorldEngine3D we3d = VaxApp.getWorldEngine3D();
		we3d.setEnabled(false);
		VaxApp.getPhysicsHandler().setEnabled(false);
		we3d.getPrimitiveRenderer().remove(aimLine);

		bulletDisposableManager.disposeIdempotent();

		traceHandler.dispose();

		modelManager.dispose();
		spriteManager2D.dispose();
		spriteManager3D.dispose();
	}
}
