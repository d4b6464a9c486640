/*
 * Builds a menu screen from a JSON descriptor and a 3D model, and handles its drawing, touches,
 * keys and scrolling. Each model node whose id starts with '_' becomes a MenuActor in one of three
 * layers: fixed, scrolling or overlay. The nodes are spread over three ModelInstances that share
 * copied materials. render draws each layer's 3D nodes and then its actors, with the scrolling
 * layer shifted by the scroller value. It also copies the camera's inverse projection-view, which
 * the gesture detector later uses to map screen touches onto the menu plane. Touches reach every
 * actor whose rectangle contains the point, which drives MenuHighlight animations, focus and click
 * dispatch; key events go only to focused text fields. While the menu is active, the gesture
 * listener turns pans, flings and wheel input into scroller changes, and each frame it fades
 * scrollbars and pulls back overscroll.
 */
package vax.gui.menu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Disposable;
import com.solleza.beyondpool.ui3d.MenuCounter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vax.app.VaxApp;
import vax.audio.MusicManagerSingleton;
import vax.engine3d.SimpleEngine3D;
import vax.engine3d.SortingAttribute;
import vax.engine3d.SpriteBatchEx;
import vax.font.BitmapFontEx;
import vax.gui.Alignment;
import vax.gui.GuiUtils;
import vax.input.GestureDetectorEx;
import vax.input.InputUtils;
import vax.input.KeyListener;
import vax.input.PointerListener;
import vax.libgdx.GdxArrayList;
import vax.math.MathUtils;
import vax.math.RangedValue;
import vax.math.VectorUtils;
import vax.state.GettableSettableProperty;
import vax.state.PropertyUtils;
import vax.sys.MainLogger;
import vax.tween.Matrix4Accessor;
import vax.util.GfxUtils;
import vax.util.MiscUtils;

public abstract class Menu implements Disposable {
	/**
	 * Highlight drawn over one actor. It grows from the actor's centre to the rectangle size while
	 * fading in, and shrinks while fading out. The appearing and disappearing flags stay true
	 * while those tweens run, so complex mode can avoid restarting or cutting them.
	 */
	private class MenuHighlight extends ModelInstance {
		private boolean	appearing;
		private boolean	disappearing;
		private final MenuActor	menuActor;
		private final boolean	scrolling;
		private MenuHighlight(MenuActor menuActor, boolean scrolling) {
			super(VaxApp.getMenuManager().getHighlightModel());
			this.menuActor = menuActor;
			this.scrolling = scrolling;
			// Gives the highlight a fixed sorting value, unlike element materials, which take
			// their bounding box's minimum z.
			materials.first().set(new SortingAttribute(1000));
			// Registering here puts the highlight in the outer map as soon as it is built.
			menuActorHighlightMap.put(menuActor, this);
			reset();
		}
		/**
		 * Collapses the highlight to zero scale and zero alpha at the rectangle centre. For a rect
		 * with x 0.2 and width 0.4, M03 becomes 0.4. The scale tweens then grow from that centre.
		 */
		private void reset() {
			final Rectangle rect = menuActor.getRectangle();
			// Writes straight into the transform's array. Zeroing M00 and M11 removes the x and y
			// scale but keeps the translation.
			final float[] matrixValues = transform.val;
			matrixValues[Matrix4.M03] = rect.x + rect.width * 0.5f;
			matrixValues[Matrix4.M13] = rect.y + rect.height * 0.5f;
			matrixValues[Matrix4.M00] = 0;
			matrixValues[Matrix4.M11] = 0;
			GfxUtils.setAlpha(this, 0);
		}
		private void highlight() {
			// Reads the user setting on every call, so changing it takes effect on the next touch.
			if (VaxApp.getUserSettings().useComplexHighlight.get().booleanValue()) {
				highlightComplex();
			} else {
				highlightSimple();
			}
		}
		private void disappear() {
			if (VaxApp.getUserSettings().useComplexHighlight.get().booleanValue()) {
				disappearComplex();
			} else {
				disappearSimple();
			}
		}
		/**
		 * Does nothing while an appear tween is already running, so repeated touchDown or drag
		 * events over the same actor don't restart the growth. It also cancels a pending disappear
		 * before starting fresh tweens.
		 */
		private void highlightComplex() {
			if (!appearing) {
				if (disappearing) {
					disappearing = false;
				}
				killTweens();
				tweenIn();
			}
		}
		/**
		 * If the highlight is still appearing, it restarts the appear and chains tweenOut to the
		 * end of the scale tween. The highlight therefore reaches full size before it shrinks. A
		 * disappear already in progress is left alone.
		 */
		private void disappearComplex() {
			if (!disappearing) {
				killTweens();
				if (appearing) {
					tweenIn().setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							appearing = false;
							tweenOut();
						}
					});
				} else {
					tweenOut();
				}
			}
		}
		/**
		 * Simple mode always kills and restarts, even mid-animation.
		 */
		private void highlightSimple() {
			killTweens();
			tweenIn();
		}
		private void disappearSimple() {
			killTweens();
			tweenOut();
		}
		/**
		 * The fade callback clears appearing when the fade ends. The scale tween targets the
		 * rectangle's width and height, with z kept at 1.
		 */
		private Tween tweenIn() {
			appearing = true;
			final Rectangle rect = menuActor.getRectangle();
			GfxUtils.fadeIn(MenuHighlight.this).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					appearing = false;
				}
			});
			// This returned scale tween is the one disappearComplex attaches its chained callback
			// to.
			return Tween.to(transform, Matrix4Accessor.SCALE, VaxApp.getEngineSettings().getFadeTime()).target(rect.width, rect.height, 1).start(VaxApp.getTweenManager());
		}
		private Tween tweenOut() {
			disappearing = true;
			GfxUtils.fadeOut(MenuHighlight.this).setCallback(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					disappearing = false;
				}
			});
			return Tween.to(transform, Matrix4Accessor.SCALE, VaxApp.getEngineSettings().getFadeTime()).target(0, 0, 0).start(VaxApp.getTweenManager());
		}
		/**
		 * Stops tweens on the first material and on the transform, so a new in or out tween
		 * doesn't run against an old one.
		 */
		private void killTweens() {
			VaxApp.getTweenManager().killTarget(materials.first());
			VaxApp.getTweenManager().killTarget(transform);
		}
	}
	public class MenuGestureDetector extends GestureDetectorEx implements PointerListener {
		private final static float	halfTapSquareSize	= 0.03f;

		/**
		 * Reused touch point on the menu plane. processEvents lowers its y by the scroll value
		 * partway through, so after a call it holds the position used for fixed and overlay
		 * actors.
		 */
		private final Vector3	localPos	= new Vector3();
		private final Ray		pickRay		= new Ray(Vector3.Zero, Vector3.Zero);

		protected MenuGestureDetector() {
			super(halfTapSquareSize, 0.4f, 1.1f, 0.15f);
		}
		@Override
		public boolean scrolled(int amount) {
			if (menuScrollbars.isEmpty()) {
				return false;
			}
			menuGestureListener.stopScroll();
			scroller.addValue(amount * VaxApp.getEngineSettings().getScrollSettings().getWheelScrollSpeed());
			return true;
		}
		/**
		 * Routes only down, dragged and up events to the actor handlers. Any other event type
		 * throws.
		 */
		private boolean processEvent(PointerListener.Type eventType, MenuActor menuActor, int pointer, int button) {
			final boolean handled;
			switch (eventType) {
				case TouchDown:
					handled = touchDown(menuActor, pointer, button);
					break;
				case TouchDragged:
					handled = touchDragged(menuActor, pointer);
					break;
				case TouchUp:
					handled = touchUp(menuActor, pointer, button);
					break;
				default:
					throw new UnsupportedOperationException("'" + eventType + "' eventType can't be handled by processEvent()");
			}
			return handled;
		}
		/**
		 * Every actor whose rectangle contains the point gets the event, not just the topmost.
		 * Overlapping actors all react, and the result is true if any of them handled it. An
		 * actor's own PointerListener also receives the event, in plane coordinates.
		 */
		private boolean processActors(GdxArrayList<MenuActor> actors, PointerListener.Type eventType, int pointer, int button) {
			boolean processed = false;
			for (MenuActor menuActor : actors) {
				if (menuActor.getRectangle().contains(localPos.x, localPos.y)) {
					processed |= processEvent(eventType, menuActor, pointer, button);
					final PointerListener pl = menuActor.getPointerListener();
					if (pl != null) {
						processed |= InputUtils.processEvent(pl, eventType, localPos.x, localPos.y, pointer, button);
					}
				}
			}
			return processed;
		}
		private boolean processEvents(PointerListener.Type eventType, int screenX, int screenY, int pointer, int button) {
			// Unprojects the screen point with the matrix copied in render and intersects the ray
			// with the XY plane, which gives menu-space x and y.
			VectorUtils.setToPickRay(pickRay, lastInvProjectionView, screenX, screenY);
			Intersector.intersectRayPlane(pickRay, VectorUtils.XY_PLANE, localPos);
			// The detector receives the event first as a PointerListener itself; its result is not
			// counted.
			InputUtils.processEvent(this, eventType, localPos.x, localPos.y, pointer, button);
			// Scrolling actors are tested before localPos is shifted below.
			final boolean processed = processActors(menuActorsScrolling, eventType, pointer, button);
			localPos.y -= scroller.getValue();
			// Non-short-circuit | sends the event to both the fixed and the overlay actors, and
			// processed is OR-ed in only afterwards so it can never skip them. The saved matrix
			// is the scrolled camera's of the last highlight pass (update(false) keeps it), so
			// scrolling actors were tested at the page point; the point was then moved back by
			// the scroll value to where fixed and overlay actors are drawn.
			return processActors(menuActorsFixed, eventType, pointer, button) | processActors(menuActorsOverlay, eventType, pointer, button) || processed;
		}
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// The base detector must see the raw touch first so that taps, pans and flings are
			// still recognised.
			super.touchDown(screenX, screenY, pointer, button);
			return processEvents(PointerListener.Type.TouchDown, screenX, screenY, pointer, button);
		}
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			super.touchDragged(screenX, screenY, pointer);
			final boolean processed = processEvents(PointerListener.Type.TouchDragged, screenX, screenY, pointer, 0);
			// localPos now carries the scroll shift, so this leave test uses fixed-layer
			// coordinates even for a highlighted scrolling actor.
			if (lastHighlightedActor != null && !lastHighlightedActor.getRectangle().contains(localPos.x, localPos.y)) {
				removeHighlight(lastHighlightedActor);
				lastHighlightedActor = null;
			}
			return processed;
		}
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			super.touchUp(screenX, screenY, pointer, button);
			return processEvents(PointerListener.Type.TouchUp, screenX, screenY, pointer, button);
		}
		@Override
		public boolean keyDown(int keycode) {
			boolean processed = false;
			// Every focused field gets the key, and the result is true if any of them handled it.
			for (Map.Entry<FocusableMenuActor, KeyListener> e : focusMap.entrySet()) {
				if (e.getKey().hasFocus()) {
					if (e.getValue().keyDown(keycode)) {
						processed =true;
					}
				}
			}
			return processed;
		}
		@Override
		public boolean keyUp(int keycode) {
			boolean processed = false;
			for (Map.Entry<FocusableMenuActor, KeyListener> e : focusMap.entrySet()) {
				if (e.getKey().hasFocus()) {
					if (e.getValue().keyUp(keycode)) {
						processed =true;
					}
				}
			}
			return processed;
		}
		@Override
		public boolean keyTyped(char character) {
			boolean processed = false;
			for (Map.Entry<FocusableMenuActor, KeyListener> e : focusMap.entrySet()) {
				if (e.getKey().hasFocus()) {
					if (e.getValue().keyTyped(character)) {
						processed =true;
					}
				}
			}
			return processed;
		}
		private void dispatchTouchEvent(MenuActor menuActor) {
			// Only actors registered in focusMap have a listener. Touching an unfocused one moves
			// focus to it and clears focus on every other field.
			final KeyListener focusKeyListener = focusMap.get(menuActor);
			if (focusKeyListener != null && !((FocusableMenuActor) menuActor).hasFocus()) {
				for (FocusableMenuActor fma : focusMap.keySet()) {
					fma.setFocus(fma == menuActor);
				}
				MainLogger.info("actor ", menuActor, " got focus");
			}
			// The click sound plays only when the actor reports that its pointer event fired.
			if (menuActor.onPointerEvent()) {
				MainLogger.debug("onPointerEvent() called by ", menuActor);
				GuiUtils.getClickSound().play();
			}
		}
		private boolean touchDown(MenuActor menuActor, int pointer, int button) {
			// Only actors with a pointer event string take touchDown and get highlighted; others
			// return false here but still receive touchUp.
			final boolean handled = menuActor.getPointerEventString() != null;
			if (handled) {
				highlight(menuActor);
			}
			return handled;
		}
		private boolean touchDragged(MenuActor menuActor, int pointer) {
			// While a drag stays on the last highlighted actor, nothing happens and false is
			// returned. Entering another actor highlights it.
			final boolean handled = menuActor != lastHighlightedActor;
			if (handled) {
				highlight(menuActor);
			}
			return handled;
		}
		private boolean touchUp(MenuActor menuActor, int pointer, int button) {
			// Release always hides the highlight and dispatches to every actor under the point,
			// whichever actor the press started on.
			removeHighlight(menuActor);
			dispatchTouchEvent(menuActor);
			return true;
		}

		@Override
		public boolean mouseMoved(float x, float y) {
			throw new UnsupportedOperationException("Not yet implemented.");
		}
	}
	/**
	 * Scroll physics and scrollbar visibility. flingingSpeed is added to the scroller each frame.
	 * scrollbarEvent marks any speed change, and scrollbarFadeCounter counts quiet frames before
	 * the scrollbars fade.
	 */
	protected class MenuGestureListener extends GestureDetector.GestureAdapter {
		private float		flingingSpeed;
		private boolean		scrollbarEvent;
		private int			scrollbarFadeCounter;
		private boolean		scrollbarVisible;
		@Override
		public boolean tap(float x, float y, int count, int button) {
			// Short-circuit: with scrolling off, stopScroll isn't called. Otherwise a tap during a
			// fling stops it and consumes the tap, while a tap with no fling is not consumed.
			return scrollActive && stopScroll();
		}
		@Override
		public boolean longPress(float x, float y) {
			return scrollActive && stopScroll();
		}
		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if (!scrollActive) {
				return false;
			}
			// Dragging to scroll cancels any highlight and fling. deltaY is scaled by display
			// height times 2; with factor 1, a 100 px pan on a 1000 px display adds 0.2.
			removeHighlight(lastHighlightedActor);
			stopScroll();
			scroller.addValue(VaxApp.getEngineSettings().getScrollSettings().getScrollFactor() * deltaY / VaxApp.getDisplayHeight() * 2);
			return true;
		}
		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			// panStop is consumed whenever scrolling is enabled, so nothing behind the menu sees
			// it.
			return scrollActive;
		}
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			// Zero vertical velocity is ignored. Otherwise the speed is normalised the same way as
			// pan, and setFlingingSpeed also marks a scrollbar event.
			if (!scrollActive || velocityY == 0) {
				return false;
			}
			setFlingingSpeed(VaxApp.getEngineSettings().getScrollSettings().getFlingScrollSpeed() * velocityY / VaxApp.getDisplayHeight() * 2);
			return true;
		}
		public void update() {
			final ScrollSettings ss = VaxApp.getEngineSettings().getScrollSettings();
			// An event shows hidden scrollbars and resets the quiet count. Without one, visible
			// scrollbars fade once the count exceeds the delay; with a delay of 30 they fade on
			// the 31st quiet frame.
			if (scrollbarEvent) {
				if (!scrollbarVisible) {
					for (MenuScrollbar msb : menuScrollbars) {
						GfxUtils.fadeIn(msb.getFadeColor());
					}
					scrollbarVisible = true;
				}
				scrollbarEvent = false;
				scrollbarFadeCounter = 0;
			} else {
				if (scrollbarVisible) {
					++scrollbarFadeCounter;
					if (scrollbarFadeCounter > ss.getScrollbarFadeDelay()) {
						for (MenuScrollbar msb : menuScrollbars) {
							GfxUtils.fadeOut(msb.getFadeColor());
						}
						scrollbarVisible = false;
					}
				}
			}
			final float overscroll = scroller.getOverflow();
			final float overscrollAbs = Math.abs(overscroll);
			// Past the maximum overscroll, the fling is stopped and the code falls through to pull
			// the value back.
			if (overscrollAbs > ss.getMaxOverscroll()) {
				flingingSpeed = 0;
			} else if (flingingSpeed != 0) {
				// flingingSpeed is not reduced here. A fast fling may overflow the range (ALLOW)
				// until it passes the maximum overscroll. A slow fling is clamped (LIMIT) and ends
				// at the bound.
				if (Math.abs(flingingSpeed) >= ss.getMinFlingingSpeedAbsOnOverscroll()) {
					scroller.addValue(flingingSpeed * ss.getScrollFactor(), RangedValue.OverflowMode.ALLOW);
				} else {
					scroller.addValue(flingingSpeed * ss.getScrollFactor(), RangedValue.OverflowMode.LIMIT);
					if (scroller.isAtLimit()) {
						flingingSpeed = 0;
					}
				}
				scrollbarFadeCounter = 0;
				// Returning here skips the overscroll pull-back for as long as a fling runs.
				return;
			}
			if (overscrollAbs > 0) {
				// Larger overflow moves back by a fraction of itself each frame; once it is within
				// epsilon, the rest is removed in one step.
				if (overscrollAbs > ss.getOverscrollEpsilon()) {
					scroller.addValue(ss.getOverscrollDecayFactor() * overscroll);
				} else {
					scroller.addValue(-overscroll);
				}
				scrollbarFadeCounter = 0;
			}
		}
		protected boolean stopScroll() {
			// Reports whether a fling was running. Because it goes through setFlingingSpeed, it
			// also counts as a scrollbar event, so scrollbars show even when a fling is stopped.
			final boolean wasFlinging = flingingSpeed != 0;
			setFlingingSpeed(0);
			return wasFlinging;
		}
		protected void setFlingingSpeed(float newFlingingSpeed) {
			scrollbarEvent = true;
			flingingSpeed = newFlingingSpeed;
		}
	}

	/**
	 * Static, so activations of every Menu add to one count; onActivation checks isFull after each
	 * increment.
	 */
	private static final MenuCounter onActivationCounter = new MenuCounter(15);

	/**
	 * Gates the per-frame scroll update in render; it is set by activate and cleared by
	 * deactivate.
	 */
	private boolean		active;
	private HashMap<String, ?> additionalProperties;

	private Alignment		alignment;
	private MenuActor		lastHighlightedActor;
	private Model			menuModel;
	/**
	 * All three instances wrap the same model. Fixed starts with every node, while overlay and
	 * scrolling start empty and receive nodes moved out of fixed during loading.
	 */
	private ModelInstance	menuModelInstanceFixed;
	private ModelInstance	menuModelInstanceOverlay;
	private ModelInstance	menuModelInstanceScrolling;

	private boolean		scrollActive;

	/**
	 * Holds every actor; addActor also puts each one in the list for its layer.
	 */
	private final GdxArrayList<MenuActor> menuActors	= new GdxArrayList<MenuActor>();
	private final GdxArrayList<MenuActor> menuActorsFixed	= new GdxArrayList<MenuActor>();
	private final GdxArrayList<MenuActor> menuActorsScrolling	= new GdxArrayList<MenuActor>();

	private final GdxArrayList<MenuActor> menuActorsOverlay	= new GdxArrayList<MenuActor>();

	private final GdxArrayList<MenuScrollbar>	menuScrollbars			= new GdxArrayList<MenuScrollbar>();
	/**
	 * Maps each text field to the key listener that keyDown, keyUp and keyTyped forward to.
	 */
	private final HashMap<FocusableMenuActor, KeyListener>		focusMap					= new HashMap<FocusableMenuActor, KeyListener>();
	private final Color							defaultColor			= new Color(1, 1, 1, 1);
	/**
	 * These initialisers call overridable factory methods while Menu is still being built, so
	 * subclass overrides can't rely on the subclass's own fields.
	 */
	private final MenuGestureDetector			menuGestureDetector		= createMenuGestureDetector();
	private final MenuGestureListener			menuGestureListener		= createMenuGestureListener();
	/**
	 * Shared scroll position, read by render and the input classes. Loading sets its bounds and
	 * then locks them.
	 */
	private final RangedValue					scroller				= new RangedValue();

	/**
	 * Copy of the camera's inverse projection-view taken in render; processEvents maps touches
	 * with it.
	 */
	private final Matrix4						lastInvProjectionView	= new Matrix4();

	private final HashMap<MenuActor, MenuHighlight> menuActorHighlightMap = new HashMap<MenuActor, MenuHighlight>();

	public Menu() {
		// Derives both file names from the menu path and the class's simple name; for a class
		// MainMenu they end in "MainMenu.json" and "MainMenu.obj".
		final String name = VaxApp.getPathProvider().getMenuPath() + MiscUtils.getClassSimpleName(this);
		loadMenu_internal(name + ".json", name + ".obj");
	}
	public Menu(String menuJsonFilename, String menuModelFilename) {
		loadMenu_internal(menuJsonFilename, menuModelFilename);
	}
	/**
	 * Loads nothing. A subclass using it must call loadMenu before the menu is rendered or
	 * disposed, because the model and instances are still null.
	 */
	protected Menu(Void helper) {
	}

	protected void loadMenu(String menuJsonFilename, String menuModelFilename) {
		loadMenu_internal(menuJsonFilename, menuModelFilename);
	}
	private void loadMenu_internal(String menuJsonFilename, String menuModelFilename) {
		final MenuDescriptor menuDescriptor = MenuDescriptor.load(menuJsonFilename);
		additionalProperties = menuDescriptor.getMenuSettings();
		final MenuElementDescriptor defaultElement = menuDescriptor.getDefaultElement();
		final MenuManager mm = VaxApp.getMenuManager();
		Alignment menuAlignment = menuDescriptor.getMenuAlignment();
		if (menuAlignment == null) {
			menuAlignment = Alignment.CENTER;
		}
		alignment = menuAlignment;

		menuModel = VaxApp.loadThinModel(menuModelFilename, VaxApp.getMenuAssetProvider());
		menuModelInstanceFixed = new ModelInstance(menuModel);
		menuModelInstanceOverlay = new ModelInstance(menuModel);
		// The new instances start with all of the model's nodes, so overlay and scrolling are
		// emptied and only receive nodes moved from fixed.
		menuModelInstanceOverlay.nodes.clear();
		menuModelInstanceScrolling = new ModelInstance(menuModel);
		menuModelInstanceScrolling.nodes.clear();

		final HashMap<GettableSettableProperty<Integer>, MenuTrackbarPart.Group> propertyGroupMap = new HashMap<GettableSettableProperty<Integer>, MenuTrackbarPart.Group>();
		final boolean isDebugMenu = VaxApp.getEngineSettings().isDebugMenu();

		// Walks the fixed instance's nodes. it.remove() takes a node out of fixed, either to move
		// it to another instance or to stop drawing it.
		for (Iterator<Node> it = menuModelInstanceFixed.nodes.iterator(); it.hasNext();) {
			final Node node = it.next();
			final NodePart nodePart = node.parts.first();
			// Gives each node its own material, so the opacity and colour set here and later fades
			// change only this menu. All three instances list the same material object.
			nodePart.material = nodePart.material.copy();
			final Material material = nodePart.material;
			menuModelInstanceFixed.materials.add(material);
			menuModelInstanceOverlay.materials.add(material);
			menuModelInstanceScrolling.materials.add(material);
			// The pooled box must be released on both paths: the skip below and after the
			// rectangle is built.
			final BoundingBox bb = node.calculateBoundingBox(GfxUtils.tempBoundingBox.obtain());
			material.set(new SortingAttribute(bb.min.z));
			String id = node.id;

			// only nodes whose id starts with '_' become menu elements
			if (id.charAt(0) != '_') {
				GfxUtils.tempBoundingBox.release(bb);
				continue;
			}
			id = id.substring(1);

			final Rectangle rectangle = new Rectangle(bb.min.x, bb.min.y, bb.getWidth(), bb.getHeight());
			GfxUtils.tempBoundingBox.release(bb);
			// An element missing from the descriptor gets a blank descriptor. It is typed TEXT
			// only when the default element has no type; otherwise the type is left to
			// inheritFrom.
			MenuElementDescriptor med = menuDescriptor.getMenuElement(id);
			if (med == null) {
				med = new MenuElementDescriptor();
				if (defaultElement.type == null) {
					med.type = MenuElementDescriptor.Type.TEXT;
				}
				med.id = id;
			}
			if (med.customTransition != null) {
				MainLogger.warning("customTransition parameter is currently unimplemented and ignored");
			}
			// Styles are applied in list order, then the default element. Unknown style names are
			// logged and skipped.
			if (med.styles != null) {
				for (String styleName : med.styles) {
					final MenuElementDescriptor style = menuDescriptor.getElementClass(styleName);
					if (style == null) {
						MainLogger.warning("uknown menu style '", styleName, "'");
						continue;
					}
					med.overrideFrom(style);
				}
			}

			med.inheritFrom(defaultElement);

			// Fails loading if neither the element, its styles nor the default gave a type.
			if (med.type == null) {
				throw new IllegalArgumentException("trying to create an element '" + med.id + "' without explicit or implicit type");
			}
			// Opacity, colour and texture wrap apply only to types that draw their node.
			if (med.type.isDirectlyVisible()) {
				if (med.opacity != null) {
					GfxUtils.setOpacity(material, med.opacity);
				}
				if (med.color != null) {
					GfxUtils.setDiffuseColor(material, med.color);
				}
				if (med.textureWrap != null) {
					final TextureAttribute ta = material.get(TextureAttribute.class, TextureAttribute.Diffuse);
					if (ta != null) {
						final TextureDescriptor<?> td = ta.textureDescription;
						td.uWrap = med.textureWrap;
						td.vWrap = med.textureWrap;
					}
				}

			}

			// Scales the rectangle about its centre. For width 2 and scale 0.5, the width becomes
			// 1 and x moves right by 0.5.
			if (med.rectangleScale != null) {
				final float oldHeight = rectangle.height;
				final float oldWidth = rectangle.width;
				rectangle.height *= med.rectangleScale;
				rectangle.width *= med.rectangleScale;
				rectangle.x += 0.5f * (oldWidth - rectangle.width);
				rectangle.y += 0.5f * (oldHeight - rectangle.height);
			}

			final MenuActor menuActor;
			switch (med.type) {
				case INVISIBLE:
					menuActor = new MenuActor(id, rectangle);
					// Invisible elements have their node removed from drawing, but their rectangle
					// still takes touches.
					it.remove();
					break;
				case TEXT:
					menuActor = new MenuText.Static(id, rectangle, med.propertyName == null ? null : getProperty(med.propertyName), VaxApp.getI18nString(med.captionI18nId == null ? id : med.captionI18nId),
							getBitmapFont(med.font), getActorColor(med.color, material, med.opacity), med.fontHeight == null ? -1 : med.fontHeight, Alignment.toAlign(med.alignment), med.wrapText == null ? false
									: med.wrapText);
					break;
				case TEXT_DYNAMIC:
					menuActor = new MenuText.Dynamic(id, rectangle, getProperty(med.propertyName), getBitmapFont(med.font), getActorColor(med.color, material, med.opacity), med.fontHeight == null ? -1
							: med.fontHeight, Alignment.toAlign(med.alignment), med.wrapText == null ? false : med.wrapText);
					break;
				case ICON:
				case IMAGE:
					menuActor = new MenuActor(id, rectangle);
					break;
				case ICON_DYNAMIC:
					menuActor = new MenuStateIcon(id, rectangle, node, med.transition, getProperty(med.propertyName));
					break;
				case SIGNIN:
					menuActor = new MenuSignInButton(id, rectangle, node, med.transition, getProperty(med.propertyName));
					break;
				case SIGNOUT:
					menuActor = new MenuSignOutButton(id, rectangle, node, med.transition, getProperty(med.propertyName));
					break;
				case SIGN:
					menuActor = new MenuSignInOutButton(id, rectangle, node, med.transition, getProperty(med.propertyName));
					break;
				case CHECKBOX:
					menuActor = new MenuCheckbox(id, rectangle, node, med.transition, getProperty(med.propertyName));
					break;
				case CHECKBOX_DYNAMIC:
					menuActor = new MenuCheckboxDynamic(id, rectangle, node, med.transition, getProperty(med.propertyName));
					break;
				// Parts bound to the same property share one Group, keyed by the property object.
				// Every part needs an ordinal.
				case TRACKBAR_PART:
				case TRACKDOT_PART:
					if (med.ordinal == null) {
						throw new UnsupportedOperationException("trying to create a MenuTrackbarPart '" + med.id + "' without explicit ordinal");
					}
					final GettableSettableProperty<Integer> propInt = getProperty(med.propertyName);
					MenuTrackbarPart.Group group = propertyGroupMap.get(propInt);
					if (group == null) {
						group = new MenuTrackbarPart.Group(propInt);
						propertyGroupMap.put(propInt, group);
					}
					menuActor = new MenuTrackbarPart(id, rectangle, node, med.transition, group, med.ordinal, forType(med.type));
					break;
				case TEXT_FIELD:
				    final MenuTextField mtf = new MenuTextField(id, rectangle, getBitmapFont(med.font), getActorColor(med.color, material, med.opacity), Alignment.toAlign(med.alignment),
				            getProperty(med.propertyName), mm.getTextCursorDrawable(),  mm.getTextSelectionDrawable());
					// Registering the field here lets key events and touch focus reach it.
					focusMap.put(mtf, mtf.getKeyListener());
				    menuActor = mtf;
					break;
				case SCROLLBAR:
					final MenuScrollbar msb = new MenuScrollbar(id, rectangle, getActorColor(med.color, material, med.opacity), mm.getScrollbar(), scroller);
					// Listing the scrollbar suppresses the default one and puts it under the fade
					// logic in update.
					menuScrollbars.add(msb);
					menuActor = msb;
					break;
				default:
					throw new IllegalArgumentException("unknown menu element type '" + med.type + "'");

			}
			// Visible nodes stay in fixed, move to overlay (unless this is a debug menu, where
			// they stay in fixed) or always move to scrolling. Nodes of non-visible types are
			// dropped unless this is a debug menu, so debug menus still draw them.
			final MenuElementDescriptor.Layer layer = MenuElementDescriptor.Layer.getLayer(med.layer);
			if (med.type.isDirectlyVisible()) {
				switch (layer) {
					case FIXED:
						break;
					case OVERLAY:
						if (!isDebugMenu) {
							it.remove();
							menuModelInstanceOverlay.nodes.add(node);
						}
						break;
					case SCROLLING:
						it.remove();
						menuModelInstanceScrolling.nodes.add(node);
						break;
				}
			} else {
				if (!isDebugMenu) {
					it.remove();
				}
			}
			// A pointer event string is what makes touchDown highlight the actor and report it
			// handled.
			if (med.onPointerEvent != null) {
				menuActor.setPointerEventString(med.onPointerEvent);
			}
			addActor(menuActor, layer);
			if (med.pointerHighlight != null && med.pointerHighlight.booleanValue()) {
				// Only elements flagged for pointer highlight get one; scrolling ones are drawn
				// later with the scrolled camera.
				menuActorHighlightMap.put(menuActor, new MenuHighlight(menuActor, layer == MenuElementDescriptor.Layer.SCROLLING));
			}
			if (layer == MenuElementDescriptor.Layer.SCROLLING) {
				// Lets the scroller's range grow with each scrolling rectangle; the bounds are
				// finalised after the loop.
				MathUtils.encompass(scroller, rectangle);
			}
		}

		scroller.setMax(0f);
		// Scrolling is enabled by scrolling elements or by the descriptor's always-use-scrollbar
		// flag.
		scrollActive = !menuActorsScrolling.isEmpty() || menuDescriptor.isAlwaysUseScrollbar();
		if (scrollActive) {
			scroller.setMin(scroller.getMin() + 0.666f);
			// A starting value outside the range shows the scrollbars from the first frame.
			if (!scroller.isInRange()) {
				menuGestureListener.scrollbarVisible = true;
			}
			setupDefaultScrollbarIfNeeded();
		} else {
			// Menus without scrolling are pinned at zero, so scroll offsets in render do nothing.
			scroller.setMin(0);
			scroller.setValue(0);
		}
		// Locking keeps the computed bounds fixed from here on.
		scroller.setLockMinMax(true);
	}
	private MenuTrackbarPart.Type forType(MenuElementDescriptor.Type type) {
		final MenuTrackbarPart.Type partType;
		switch (type) {
			case TRACKBAR_PART:
				partType = MenuTrackbarPart.Type.BAR;
				break;
			case TRACKDOT_PART:
				partType = MenuTrackbarPart.Type.DOT;
				break;
			default:
				// Only the two track part types map; any other type throws.
				throw new IllegalArgumentException("type '" + type + "' illegal for MenuTrackbarPart");
		}
		return partType;
	}
	protected void setupDefaultScrollbarIfNeeded() {
		// Override by scrolling menus if you need to provide some custom Scrollbar actor
		if (menuScrollbars.isEmpty()) {
			// Places the bar at the right edge in menu units. With a display ratio of 1.5, x is
			// 1.35 and the width is 0.075; it spans y from -1 to 1 with 0.8 alpha.
			final float x = VaxApp.getDisplayRatio();
			final MenuScrollbar menuScrollbar = new MenuScrollbar("defaultScrollbar", new Rectangle(0.90f * x, -1, 0.05f * x, 2), new Color(1, 1, 1, 0.80f), VaxApp.getMenuManager().getScrollbar(), scroller);
			addActor(menuScrollbar, MenuElementDescriptor.Layer.FIXED);
			menuScrollbars.add(menuScrollbar);
		}
	}
	@SuppressWarnings("unchecked")
	private <T> GettableSettableProperty<T> getProperty(String propertyName) {
		// The cast is unchecked, so a property of the wrong type fails only where its value is
		// used.
		return (GettableSettableProperty<T>) PropertyUtils.forName(propertyName, true);
	}
	private BitmapFontEx getBitmapFont(String fontName) {
		// A null font name gives the menu manager's default font.
		return fontName == null ? MenuManager.getDefaultMenuBitmapFont() : VaxApp.getBitmapFont(fontName);
	}
	private Color getActorColor(Color sourceColor, Material material, Float opacity) {
		// An explicit colour is returned as is, ignoring opacity. Otherwise the result is a copy
		// of the material's diffuse colour, or white, with alpha taken from opacity or else from
		// the material's blending opacity. Example: diffuse red with blending 0.5 and no opacity
		// gives red at 0.5 alpha.
		if (sourceColor == null) {
			final ColorAttribute diffColor = material.get(ColorAttribute.class, ColorAttribute.Diffuse);
			final Color color = new Color(diffColor != null ? diffColor.color : defaultColor);
			if (opacity != null) {
				color.a = opacity.floatValue();
			} else {
				final BlendingAttribute ba = material.get(BlendingAttribute.class, BlendingAttribute.Type);
				if (ba != null) {
					color.a = ba.opacity;
				}
			}
			sourceColor = color;
		}
		return sourceColor;
	}
	private void addActor(MenuActor menuActor, MenuElementDescriptor.Layer layer) {
		menuActors.add(menuActor);
		switch (layer) {
			case OVERLAY:
				menuActorsOverlay.add(menuActor);
				break;
			case SCROLLING:
				menuActorsScrolling.add(menuActor);
				break;
			case FIXED:
				menuActorsFixed.add(menuActor);
				break;
		}
	}
	protected RangedValue getScroller() {
		return scroller;
	}
	public GestureDetectorEx getGestureDetector() {
		return menuGestureDetector;
	}
	public MenuGestureListener getMenuGestureListener() {
		return menuGestureListener;
	}
	public GdxArrayList<MenuActor> getMenuActors() {
		return menuActors;
	}
	/**
	 * Returns only the fixed instance; overlay and scrolling nodes are not in it.
	 */
	public ModelInstance getMenuModelInstance() {
		return menuModelInstanceFixed;
	}
	@SuppressWarnings("unchecked")
	public <T> T getMenuSetting(String propertyName) {
		// Returns null when the descriptor had no menu settings or the key is absent; the
		// unchecked cast fails at the caller if the type is wrong.
		return additionalProperties == null ? null : (T) additionalProperties.get(propertyName);
	}
	public void render(SimpleEngine3D simpleEngine3D, SpriteBatchEx actorBatch) {
		if (active) {
			// Scroll physics runs before drawing, so this frame shows the new scroll value.
			menuGestureListener.update();
		}
		simpleEngine3D.resetCameraView();
		simpleEngine3D.setAlignment(alignment);
		simpleEngine3D.setCameraMode(getCameraMode());
		actorBatch.setProjectionMatrix(simpleEngine3D.getCamera().combined);
		// This copy is what touches are unprojected with until the next frame.
		lastInvProjectionView.set(simpleEngine3D.getCamera().invProjectionView);
		// Each layer's scene is drawn before its actors, and later layers draw over earlier ones,
		// with highlights last.
		renderSceneFixed(simpleEngine3D);
		renderActorsFixed(actorBatch);
		renderSceneScrolling(simpleEngine3D);
		renderActorsScrolling(actorBatch);
		renderSceneOverlay(simpleEngine3D);
		renderActorsOverlay(actorBatch);
		renderSceneHighlights(simpleEngine3D);
	}
	protected boolean skipUnneededRenders() {
		// Returning true in a subclass skips passes that have nothing to draw.
		return false;
	}
	protected boolean renderSceneFixed(SimpleEngine3D simpleEngine3D) {
		final boolean rendered;
		if (skipUnneededRenders() && menuModelInstanceFixed.nodes.size <= 0) {
			rendered = false;
		} else {
			simpleEngine3D.begin();
			simpleEngine3D.render(menuModelInstanceFixed);
			simpleEngine3D.end();
			rendered = true;
		}
		return rendered;
	}
	protected boolean renderSceneScrolling(SimpleEngine3D simpleEngine3D) {
		final boolean rendered;
		if (skipUnneededRenders() && menuModelInstanceScrolling.nodes.size <= 0) {
			rendered = false;
		} else {
			// The camera is raised by the scroll value and updated only for this pass; the next
			// pass calls setCameraMode again before drawing.
			simpleEngine3D.setCameraMode(getCameraMode());
			simpleEngine3D.begin();
			Camera camera = simpleEngine3D.getCamera();
			camera.position.y += scroller.getValue();
			camera.update();
			simpleEngine3D.render(menuModelInstanceScrolling);
			simpleEngine3D.end();
			rendered = true;
		}
		return rendered;
	}
	protected boolean renderSceneOverlay(SimpleEngine3D simpleEngine3D) {
		final boolean rendered;
		if (skipUnneededRenders() && menuModelInstanceOverlay.nodes.size <= 0) {
			rendered = false;
		} else {
			simpleEngine3D.setCameraMode(getCameraMode());
			simpleEngine3D.begin();
			simpleEngine3D.render(menuModelInstanceOverlay);
			simpleEngine3D.end();
			rendered = true;
		}
		return rendered;
	}
	protected boolean renderSceneHighlights(SimpleEngine3D simpleEngine3D) {
		final boolean rendered;
		if (skipUnneededRenders() && menuActorHighlightMap.isEmpty()) {
			rendered = false;
		} else {
			simpleEngine3D.setCameraMode(getCameraMode());
	
			simpleEngine3D.begin();
			// Non-scrolling highlights use the plain camera; the second batch below raises the
			// camera so scrolling highlights follow their actors.
			for (MenuHighlight mh : menuActorHighlightMap.values()) {
				if (!mh.scrolling) {
					simpleEngine3D.render(mh);
				}
			}
			simpleEngine3D.end();
	
			simpleEngine3D.begin();
			Camera camera = simpleEngine3D.getCamera();
			camera.position.y += scroller.getValue();
			camera.update();
			for (MenuHighlight mh : menuActorHighlightMap.values()) {
				if (mh.scrolling) {
					simpleEngine3D.render(mh);
				}
			}
			simpleEngine3D.end();
			rendered = true;
		}
		return rendered;
	}
	protected boolean renderActorsFixed(SpriteBatchEx actorBatch) {
		final boolean rendered;
		if (skipUnneededRenders() && menuActorsFixed.size() <= 0) {
			rendered = false;
		} else {
			actorBatch.begin();
			for (final MenuActor menuActor : menuActorsFixed) {
				menuActor.render(actorBatch);
			}
			actorBatch.end();
			rendered = true;
		}
		return rendered;
	}
	protected boolean renderActorsScrolling(SpriteBatchEx actorBatch) {
		final boolean rendered;
		if (skipUnneededRenders() && menuActorsScrolling.size() <= 0) {
			rendered = false;
		} else {
			// Shifts scrolling actors down by the scroll value, matching the raised camera of the
			// scrolling scene.
			actorBatch.getTransformMatrix().val[Matrix4.M13] = -scroller.getValue();
			actorBatch.begin();
			for (final MenuActor menuActor : menuActorsScrolling) {
				menuActor.render(actorBatch);
			}
			actorBatch.end();
			rendered = true;
		}
		return rendered;
	}
	protected boolean renderActorsOverlay(SpriteBatchEx actorBatch) {
		final boolean rendered;
		if (skipUnneededRenders() && menuActorsOverlay.size() <= 0) {
			rendered = false;
		} else {
			// Resetting M13 matters beyond this pass: fixed actors are drawn first in the next
			// frame with whatever offset this leaves.
			actorBatch.getTransformMatrix().val[Matrix4.M13] = 0;
			actorBatch.begin();
			for (final MenuActor menuActor : menuActorsOverlay) {
				menuActor.render(actorBatch);
			}
			actorBatch.end();
			rendered = true;
		}
		return rendered;
	}
	public void setScrollActive(boolean scrollActive) {
		this.scrollActive = scrollActive;
	}
	public void setVisible(boolean visible) {
		setAlpha(visible ? 1 : 0);
	}
	public void setAlpha(float alpha) {
		setAlpha(alpha, false);
	}
	private void setAlpha(float alpha, boolean isPreFade) {
		// Applies to every actor and to the scrolling and fixed instances.
		for (final MenuActor ma : menuActors) {
			ma.setAlpha(alpha, isPreFade);
		}
		GfxUtils.setAlpha(menuModelInstanceScrolling, alpha);
		GfxUtils.setAlpha(menuModelInstanceFixed, alpha);
	}
	public Tween fadeTo(final float targetAlpha, final Float initialAlpha) {
		// A given start alpha is applied first with the pre-fade flag, so the fade starts from a
		// known value.
		if (initialAlpha != null) {
			setAlpha(initialAlpha.floatValue(), true);
		}
		for (MenuActor ma : menuActors) {
			ma.fadeTo(targetAlpha);
		}
		GfxUtils.fadeTo(menuModelInstanceScrolling, targetAlpha);
		// Returns the fixed instance's tween so callers can attach a completion callback.
		return GfxUtils.fadeTo(menuModelInstanceFixed, targetAlpha);
	}
	public Tween fadeIn() {
			return fadeTo(1, 0f);
	}
	public Tween fadeOut() {
			return fadeTo(0, 1f);
	}
	protected void fadeOutCompleted() {
		// Stops highlight animations before the subclass hook runs on a hidden menu.
		killHighlightTweens();
		onFadeOutCompleted();
	}
	protected void killHighlightTweens() {
		for (MenuHighlight mh : menuActorHighlightMap.values()) {
			mh.killTweens();
		}
	}
	private void highlight(MenuActor menuActor) {
		// Only actors with a highlight react. Every other highlight is hidden first, so at most
		// this one appears.
		final MenuHighlight mh = menuActorHighlightMap.get(menuActor);
		if (mh != null) {
			lastHighlightedActor = menuActor;
			for (MenuActor ma : menuActorHighlightMap.keySet()) {
				if (ma != menuActor) {
					removeHighlight(ma);
				}
			}
			mh.highlight();
		}
	}
	private void removeHighlight(MenuActor menuActor) {
		// Does nothing for null or for actors without a highlight; pan relies on this when nothing
		// is highlighted.
		final MenuHighlight mh = menuActorHighlightMap.get(menuActor);
		if (mh != null) {
			mh.disappear();
		}
	}
	public void onFadeInCompleted() {

	}
	public void onFadeOutCompleted() {

	}
	public void onBackEvent() {}
	protected boolean activate() {
		boolean activated = true;
		// A subclass returning false from onActivation blocks activation; actors and highlights
		// are then left untouched.
		if (!onActivation()) {
			activated = false;
		} else {
			for (MenuActor ma : menuActors) {
				ma.onMenuActivation();
			}
			// Highlights are stopped and collapsed so none is still showing from a previous visit.
			killHighlightTweens();
			for (MenuHighlight mh : menuActorHighlightMap.values()) {
				mh.reset();
			}
			active = true;
		}
		return activated;
	}
	protected boolean deactivate() {
		boolean deactivated = false;
		if (onDeactivation()) {
			// Stopping the fling keeps scrolling from resuming when the menu becomes active again.
			menuGestureListener.stopScroll();
			active = false;
			deactivated = true;
		}
		return deactivated;
	}
	/*
	 * Return false to block activation of the menu
	 */
	public boolean onActivation() {
		// An override that doesn't call this skips the shared ad counter.
		onActivationCounter.increment();
		if (onActivationCounter.isFull()) {
			VaxApp.getPlatformAbstractionLayer().showAdvertisment();
		}
		return true;
	}
	public boolean onDeactivation() {
		return true;
	}
	public abstract Class<? extends Menu> getPreviousMenu();
	public boolean isBlockingWorldInputEvents() {
		/*
		 * Modal menus should always return true
		 */
		return true;
	}
	public boolean isLevelDisposeNeeded() {
		/*
		 * Return false to keep your current level in memory while
		 * this menu is on top of the stack of menus
		 */
		return false;
	}
	public SimpleEngine3D.CameraMode getCameraMode() {
		return SimpleEngine3D.CameraMode.ORTHO;
	}
	protected MenuGestureDetector createMenuGestureDetector() {
		return new MenuGestureDetector();
	}
	protected MenuGestureListener createMenuGestureListener() {
		return new MenuGestureListener();
	}
	public boolean isScrolling() {
		// True only while flinging inside the range; flinging while overscrolled reports false.
		return menuGestureListener.flingingSpeed != 0 && scroller.isInRange();
	}
	protected void fadeInCompleted() {
		// Essentially a wrapper for post fadeIn triggers
		for (MenuActor ma : menuActors) {
			ma.onFadeInCompleted();
		}
		onFadeInCompleted();
	}
	public String getMenuMusicAlias() {
		return "Menu";
	}
	public void playMenuMusic() {
		/* Return null for no music
		 *
		 */
		final String musicAlias = getMenuMusicAlias();
		if (musicAlias != null) {
			MusicManagerSingleton.playAlias(musicAlias);
		}
	}
	@Override
	public void dispose() {
		// Disposes only the loaded model that all three instances are built from.
		menuModel.dispose();
	}
}
