/*
 * Runs the menu layer: it owns an orthographic 3D engine and a sprite batch, tracks the current
 * and incoming menu, and routes raw input. changeCurrentMenu deactivates and fades out the current
 * menu and queues the next one in activationRequestedMenuFade. changeCurrentMenuTab queues a menu
 * in activationRequestedMenuSwitch for an instant switch. render consumes both requests at the
 * start of the next frame and then draws. While inTransition is set, both change methods refuse to
 * act, and tween callbacks clear it. The input processor offers each event to the current menu's
 * gesture detector first, then to the world camera controller when the menu allows world input.
 */
package vax.gui.menu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.solleza.beyondpool.audio.BpSfx;

import java.util.HashSet;

import vax.app.VaxApp;
import vax.engine3d.LoadingManager;
import vax.engine3d.SimpleEngine3D;
import vax.engine3d.Sprite3D;
import vax.engine3d.SpriteBatchEx;
import vax.engine3d.state.MtlAssetProvider;
import vax.font.BitmapFontEx;
import vax.gui.SpriteDrawable3D;
import vax.input.GestureListenerProxy;
import vax.input.PointerListener;
import vax.sys.MainLogger;
import vax.util.LoadCompletionListener;
import vax.util.MiscUtils;
import vax.util.Renderable;

public class MenuManager implements Renderable, Disposable {

	/**
	 * Size applied to the cursor sprite in the constructor; its texture region is 5 by 16 texels.
	 */
	private static final float TEXT_CURSOR_WIDTH = 0.040000003f, TEXT_CURSOR_HEIGHT = 0.2f;

	private final MenuProvider menuProvider;

	private final SimpleEngine3D simpleEngine3D = new SimpleEngine3D(SimpleEngine3D.CameraMode.ORTHO, true);
	private final SpriteBatchEx spriteBatch = new SpriteBatchEx(1024, VaxApp.getShaderProgramExManager().getShaderProgramEx("default"));
	/**
	 * Drawn every frame in one batch pass after both menus; a HashSet gives no fixed draw order.
	 */
	private final HashSet<Sprite3D> spriteSet = new HashSet<Sprite3D>();

	private final PointerEventHandler pointerEventHandler = new PointerEventHandler(new GameActionsDispositor(this));

	private final GestureListenerProxy<Menu.MenuGestureListener> gestureListenerProxy = new GestureListenerProxy<Menu.MenuGestureListener>();
	private final InputProcessor inputProcessor = new InputProcessor() {

		// World input is allowed when no menu is shown or when the current menu does not block it.
		private boolean areWorldInputEventsAllowed() {
			return currentMenu == null || !currentMenu.isBlockingWorldInputEvents();
		}

		// True when the gesture proxy reports an already processed event; the touch, mouse and
		// scroll handlers then drop the event for both menu and camera. Key events skip this
		// check.
		private boolean isEventBlocked() {
			return gestureListenerProxy.getAndResetProcessedFlag();
		}

		@Override
		public boolean keyDown(int keycode) {
			{
				// Back and Escape are taken before the gesture detector. The previous menu is read
				// before onBackEvent runs, and the key is consumed even when there is no previous
				// menu. With input disabled, these keys fall through to the camera.
				if (inputEnabled)
					switch (keycode) {
						case Input.Keys.BACK:
						case Input.Keys.ESCAPE:
							Class<? extends Menu> backMenu = currentMenu.getPreviousMenu();
							currentMenu.onBackEvent();
							if (backMenu != null)
								changeCurrentMenu(backMenu);
							return true;
					}
			}

			// Short-circuit order: the camera sees the key only when menu input is off or the menu
			// did not consume it, and only if world input is allowed.
			return inputEnabled && currentMenu.getGestureDetector().keyDown(keycode)
					|| areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().keyDown(keycode);
		}

		@Override
		public boolean keyUp(int keycode) {
			return inputEnabled && currentMenu.getGestureDetector().keyUp(keycode)
					|| areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().keyUp(keycode);
		}

		@Override
		public boolean keyTyped(char character) {
			return inputEnabled && currentMenu.getGestureDetector().keyTyped(character)
					|| areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().keyTyped(character);
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			boolean eventProcessed = false;

			if (!isEventBlocked()) {
				if (inputEnabled && currentMenu.getGestureDetector().touchDown(screenX, screenY, pointer, button)) {
					eventProcessed = true;
				} else if (areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().touchDown(screenX, screenY, pointer, button)) {
					eventProcessed = true;
				}
			}

			return eventProcessed;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			boolean eventProcessed = false;

			if (!isEventBlocked()) {
				if (inputEnabled && currentMenu.getGestureDetector().touchUp(screenX, screenY, pointer, button)) {
					eventProcessed = true;
				} else if (areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().touchUp(screenX, screenY, pointer, button)) {
					eventProcessed = true;
				}
			}

			return eventProcessed;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			boolean eventProcessed = false;

			if (!isEventBlocked()) {
				if (inputEnabled && currentMenu.getGestureDetector().touchDragged(screenX, screenY, pointer)) {
					eventProcessed = true;
				} else if (areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().touchDragged(screenX, screenY, pointer)) {
					eventProcessed = true;
				}
			}

			return eventProcessed;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			boolean eventProcessed = false;

			if (!isEventBlocked()) {
				if (inputEnabled && currentMenu.getGestureDetector().mouseMoved(screenX, screenY)) {
					eventProcessed = true;
				} else if (areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().mouseMoved(screenX, screenY)) {
					eventProcessed = true;
				}
			}

			return eventProcessed;
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			boolean eventProcessed = false;

			if (!isEventBlocked()) {
				// The menu gets only the vertical amount, cut to an int, so a scroll of 0.7
				// reaches it as 0; the camera gets both float amounts.
				if (inputEnabled && ((PointerListener) currentMenu.getGestureDetector()).scrolled((int) amountY)) {
					eventProcessed = true;
				} else if (areWorldInputEventsAllowed() && VaxApp.getWorldManager().getCameraInputControllerProxy().scrolled(amountX, amountY)) {
					eventProcessed = true;
				}
			}

			return eventProcessed;
		}
	};

	private Menu currentMenu;
	private boolean inputEnabled;

	private Menu nextMenu;
	private boolean inTransition;

	/**
	 * Requests are set by the change methods and consumed, then cleared, in the next render call.
	 */
	private Menu activationRequestedMenuFade, activationRequestedMenuSwitch;

	private final Model highlightModel;

	private final Sprite3D textCursorSprite;
	private final Drawable textCursorDrawable;

	private final Sprite3D textSelectionSprite;
	private final Drawable textSelectionDrawable;

	private final Sprite3D scrollbar;

	public MenuManager(MenuProvider menuProvider) {
		this.menuProvider = menuProvider;

		// The batch takes the camera's combined matrix now; setZoom must refresh it, or sprites
		// would keep the old zoom.
		updateSpriteBatchProjectionMatrix_internal();

		MtlAssetProvider menuAssetProvider = VaxApp.getMenuAssetProvider();

		highlightModel = loadThinModel(VaxApp.getPathProvider().getMenuPath() + "icons/MenuElementHighlight.obj");

		textCursorSprite = new Sprite3D(menuAssetProvider.getMaterialTexture("TextCursor"));
		textCursorSprite.setRegion(0, 0, 5, 16);
		textCursorSprite.setSize(TEXT_CURSOR_WIDTH, TEXT_CURSOR_HEIGHT);
		textCursorDrawable = new SpriteDrawable3D(textCursorSprite);

		textSelectionSprite = new Sprite3D(menuAssetProvider.getMaterialTexture("TextSelection"));
		textSelectionDrawable = new SpriteDrawable3D(textSelectionSprite);

		scrollbar = new Sprite3D(menuAssetProvider.getMaterialTexture("Scrollbar"));
	}

	public static MtlAssetProvider createAssetProvider(final LoadCompletionListener loadCompletionListener) {
		return new MtlAssetProvider(VaxApp.getPathProvider().getMenuPath() + "Menu.mtl", Texture.TextureWrap.ClampToEdge) {

			@Override
			public LoadingManager.Descriptor createDescriptor() {
				return new LoadingManager.Descriptor(assetManager, "MenuAssets", loadCompletionListener, Color.OLIVE);
			}
		};
	}

	/**
	 * The callback's boolean result is discarded, so a change that fires while a transition is
	 * running is just refused.
	 */
	public Tween createDelayedMenuChangeTween(final Class<? extends Menu> menuClass, float delay) {
		return MiscUtils.startDelayedCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				changeCurrentMenu(menuClass);
			}
		}, delay);
	}

	public void init() {
	}

	public boolean handlePointerEvent(MenuActor menuActor) {
		return pointerEventHandler.handlePointerEvent(menuActor);
	}

	@SuppressWarnings("unchecked")
	public Class<? extends Menu> forName(String name) throws ClassNotFoundException, ClassCastException {
		return (Class<? extends Menu>) Class.forName(menuProvider.getMenuPackageName() + '.' + name);
	}

	public void updateSpriteBatchProjectionMatrix() {
		updateSpriteBatchProjectionMatrix_internal();
	}

	private void updateSpriteBatchProjectionMatrix_internal() {
		spriteBatch.setProjectionMatrix(simpleEngine3D.getCamera().combined);
	}

	public void setZoom(float zoom) {
		simpleEngine3D.setZoom(zoom);
		updateSpriteBatchProjectionMatrix();
	}

	public Drawable getTextCursorDrawable() {
		return textCursorDrawable;
	}

	public Drawable getTextSelectionDrawable() {
		return textSelectionDrawable;
	}

	public Sprite3D getScrollbar() {
		return scrollbar;
	}

	public SimpleEngine3D getSimpleEngine3D() {
		return simpleEngine3D;
	}

	public GestureListenerProxy<Menu.MenuGestureListener> getGestureListenerProxy() {
		return gestureListenerProxy;
	}

	public boolean isInputEnabled() {
		return inputEnabled;
	}

	public void setInputEnabled(boolean enabled) {
		this.inputEnabled = enabled;
		// Resetting the detector on disable drops any gesture in progress, so it cannot finish
		// after input comes back on.
		if (!enabled && currentMenu != null) {
			currentMenu.getGestureDetector().reset();
		}
	}

	public static BitmapFontEx getDefaultMenuBitmapFont() {
		return VaxApp.getBitmapFont("MenuDefault");
	}

	public final Model loadThinModel(String filename) {
		return VaxApp.loadThinModel(filename, VaxApp.getMenuAssetProvider());
	}

	public Menu getCurrentMenu() {
		return currentMenu;
	}

	public InputProcessor getInputProcessor() {
		return inputProcessor;
	}

	public Model getHighlightModel() {
		return highlightModel;
	}

	public Menu getMenu(Class<? extends Menu> menuClass) {
		return menuProvider.getMenu(menuClass);
	}

	/**
	 * Always returns null, so render clears the request after a single attempt; if activate()
	 * fails, the request is dropped and the change ends with input off. Otherwise currentMenu,
	 * inputEnabled and inTransition change only when the fade-in finishes.
	 */
	private Menu activateMenuFade(final Menu menu) {
		if (menu != null && menu.activate()) {
			gestureListenerProxy.setGestureListener(menu.getMenuGestureListener());
			menu.getGestureDetector().reset();
			menu.playMenuMusic();
			menu.fadeIn().setCallback(new TweenCallback() {

				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// Only here does the incoming menu become current and nextMenu clear, so until
					// the fade-in ends the outgoing menu, as currentMenu, and the incoming one
					// both render.
					currentMenu = menu;
					inputEnabled = true;
					nextMenu = null;
					currentMenu.fadeInCompleted();
					inTransition = false;
				}
			});
		} else if (menu != null) {
			nextMenu = null;
			// From a clear screen no fade-out callback ends the transition, so it ends here.
			if (currentMenu == menu) {
				currentMenu = null;
				inTransition = false;
			}
		}
		return null;
	}

	/**
	 * Instant switch with no tween and no inTransition change: on success the menu becomes current
	 * and input is enabled at once. On failure nothing changes, and the request is cleared by the
	 * null return.
	 */
	private Menu activateMenuSwitch(final Menu menu) {
		if (menu != null && menu.activate()) {
			menu.setVisible(true);
			menu.fadeInCompleted();
			menu.playMenuMusic();
			menu.getGestureDetector().reset();
			gestureListenerProxy.setGestureListener(menu.getMenuGestureListener());
			inputEnabled = true;
			currentMenu = menu;
		}
		return null;
	}

	@Override
	public void render() {
		// Requests are handled before drawing, so a menu activated here is already rendered in
		// this frame.
		activationRequestedMenuFade = activateMenuFade(activationRequestedMenuFade);
		activationRequestedMenuSwitch = activateMenuSwitch(activationRequestedMenuSwitch);

		// During a cross-fade both menus draw, the current one first and the incoming one over it.
		if (currentMenu != null)
			currentMenu.render(simpleEngine3D, spriteBatch);

		if (nextMenu != null)
			nextMenu.render(simpleEngine3D, spriteBatch);

		spriteBatch.begin();
		for (Sprite3D sprite : spriteSet)
			sprite.draw(spriteBatch);
		spriteBatch.end();
	}

	public boolean changeCurrentMenu(Class<? extends Menu> menuClass) {
		return changeCurrentMenu(menuClass, null, false);
	}

	/**
	 * Returns false when a transition is running or the current menu refuses deactivation. It
	 * returns true with no action when the target equals the current menu or when both are null;
	 * otherwise it starts the change and returns true.
	 */
	public boolean changeCurrentMenu(final Class<? extends Menu> menuClass, final Runnable fadeOutAction, final boolean disposeCurrentLevel) {
		boolean result = false;

		if (!inTransition) {
			Tween fadeOut = null;

			if (currentMenu == null) {
				if (menuClass == null)
					return true;
			} else {
				if (menuClass == currentMenu.getClass()) {
					MainLogger.warning("trying to switch to the same menu '", MiscUtils.getSimpleName(menuClass), "'");
					return true;
				}

				if (!currentMenu.deactivate()) {
					return result;
				}

				fadeOut = currentMenu.fadeOut();
			}

			// Both flags are set before any tween callback can run; input stays off until the
			// incoming menu's fade-in callback.
			inTransition = true;
			inputEnabled = false;

			// The current menu is never null on this path, because null current with null target
			// already returned, so fadeOut was created above.
			if (menuClass == null) // fade out to clear screen
				{
					fadeOut.setCallback(new TweenCallback() {
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							currentMenu.fadeOutCompleted();
							currentMenu.getGestureDetector().reset();
							currentMenu = null;
							gestureListenerProxy.setGestureListener(null);
							if (fadeOutAction != null)
								fadeOutAction.run();
							inTransition = false;

							if (disposeCurrentLevel) {
								VaxApp.scheduleLevelChange(null);
							}
						}
					});
					result = true;
				} else {
				final Menu realNextMenu = getMenu(menuClass);
				if (fadeOut != null) // fade out current menu to on-screen switch
					{
						fadeOut.setCallback(new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								currentMenu.fadeOutCompleted();
								if (fadeOutAction != null)
									fadeOutAction.run();
								inTransition = false;

								// The level change is scheduled when the caller asked for it or
								// when the incoming menu needs it.
								if (disposeCurrentLevel || realNextMenu.isLevelDisposeNeeded()) {
									VaxApp.scheduleLevelChange(null);
								}
							}
						});
						BpSfx.MenuSwitch.play(VaxApp.getSoundManager());
					}

				VaxApp.getGestureDetectorEx().reset();

				// From a clear screen the incoming menu becomes current at once so it renders
				// while fading in; otherwise it renders as nextMenu beside the outgoing one.
				if (currentMenu == null) // fade in next menu from clear screen
					{
						currentMenu = realNextMenu;
					} else // fade in next menu to on-screen switch
					{
						nextMenu = realNextMenu;
					}

				// Activation waits for the next render call, which runs activate and the fade-in.
				activationRequestedMenuFade = realNextMenu;

				result = true;
			}
		}

		return result;
	}

	/**
	 * Switches without fading and without setting inTransition. onDeactivation runs before the
	 * same-menu check, so asking for the current menu still calls it. The old menu stays current
	 * and visible until the next render call activates the new one.
	 */
	public boolean changeCurrentMenuTab(Class<? extends Menu> menuClass) {
		boolean result = false;

		if (!inTransition) {
			if (currentMenu != null) {
				if (!currentMenu.onDeactivation()) {
					return result;
				}
				if (menuClass == currentMenu.getClass()) {
					MainLogger.warning("trying to switch to the same menu '", MiscUtils.getSimpleName(menuClass), "'");
					return true;
				}
			}

			if (menuClass == null) {
				// With no menu, input stays off until the next menu activates.
				setInputEnabled(false);
				currentMenu = null;
				gestureListenerProxy.setGestureListener(null);
				result = true;
			} else {
				VaxApp.getGestureDetectorEx().reset();
				activationRequestedMenuSwitch = getMenu(menuClass);
				result = true;
			}
		}

		return result;
	}

	/**
	 * fade true takes the tween path through changeCurrentMenu, and false takes the instant tab
	 * switch.
	 */
	public boolean changeCurrentMenu(Class<? extends Menu> menuClass, boolean fade) {
        return fade ? changeCurrentMenu(menuClass) : changeCurrentMenuTab(menuClass);
	}

	/**
	 * A name that cannot be resolved is logged and reported as false; nothing changes.
	 */
	public boolean changeCurrentMenu(String name, boolean fade) {
		try {
			return changeCurrentMenu(forName(name), fade);
		} catch (ClassNotFoundException ex) {
			MainLogger.exception(ex);
		} catch (ClassCastException ex) {
			MainLogger.exception(ex);
		}
		return false;
	}

	@Override
	public void dispose() {
		// Releases the engine and sprite batch that this class creates in its field initializers.
		simpleEngine3D.dispose();
		spriteBatch.dispose();
	}

}
