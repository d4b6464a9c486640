/*
 * Application core that boots the engine in libGDX's create callback, drives every frame from
 * render, and tears everything down on exit or fatal error. A static facade forwards each call to
 * one shared Instance, which owns the loaders, renderers, input chain, physics, audio, menus,
 * settings and the current level. Startup loads assets in two phases through the loading manager:
 * the first completion listener wires input and picks the starting world and level, then installs
 * a second listener that opens the first menu. Each frame applies any pending level change, steps
 * physics, draws world, menus and 2D batches, pumps the loader and overlay, then updates tweens
 * and throttles the frame rate. Runtime exceptions are logged and uploaded up to a limit, Errors
 * always trigger an upload, a delayed background shutdown and a rethrow.
 */
package vax.app;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Version;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.solleza.beyondpool.game.WorldManager;
import com.solleza.beyondpool.game.WorldType;
import com.solleza.beyondpool.gui.menu.BpMenuProvider;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.MainMenu;
import com.solleza.beyondpool.state.EngineSettings;
import com.solleza.beyondpool.state.GameState;
import com.solleza.beyondpool.state.UserSettings;
import com.solleza.beyondpool.state.WorldDescriptor;
import com.solleza.beyondpool.ui3d.LevelEditor;
import com.solleza.beyondpool.ui3d.ShaderProgramExManager;

import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import vax.audio.MusicManagerSingleton;
import vax.audio.SoundManager;
import vax.engine3d.Batch3D;
import vax.engine3d.BatchEngine;
import vax.engine3d.GameLevel;
import vax.engine3d.GameLevelGenerator;
import vax.engine3d.LoadingManager;
import vax.engine3d.ModelEx;
import vax.engine3d.SpriteBatch3D;
import vax.engine3d.StageEx;
import vax.engine3d.ThinModel;
import vax.engine3d.WorldEngine3D;
import vax.engine3d.state.ModelDataEx;
import vax.engine3d.state.MtlAssetProvider;
import vax.engine3d.state.ObjLoader;
import vax.engine3d.state.RmdxLoader;
import vax.font.BitmapFontEx;
import vax.gui.FontManager;
import vax.gui.menu.Menu;
import vax.gui.menu.MenuManager;
import vax.input.GestureDetectorEx;
import vax.input.InputMultiplexerEx;
import vax.input.InputProcessorProxy;
import vax.net.VaxHttp;
import vax.physics.PhysicsHandler;
import vax.sys.MainLogger;
import vax.sys.PathProvider;
import vax.sys.PlatformAbstractionLayer;
import vax.tween.TweenUtils;
import vax.util.AppClock;
import vax.util.FpsLimiter;
import vax.util.KryoEx;
import vax.util.LoadCompletionListener;
import vax.util.RegexUtils;
import vax.util.TimeCounter;
import vax.util.UserSettingsFpsLimiter;
import vax.util.VaxBase64;

/**
 * Static entry point; until an Instance is installed, and again after it is disposed, the
 * forwarding methods below throw NullPointerException, except getStartNanoTime, which returns 0.
 */
public class VaxApp {
	/**
	 * Shared instance reached by all static forwarders; dispose() sets it back to null.
	 */
	private static Instance instance;

	/**
	 * Installs or replaces the instance without any check, unlike the overload below that refuses
	 * a second initialization.
	 */
	public static void initInstance(Instance instance) {
		VaxApp.instance = instance;
	}

	/**
	 * Creates the instance from the given constants and fails with IllegalStateException if one
	 * already exists, so it may run only once per instance lifetime.
	 */
	public static Instance initInstance(ConstantProvider constantProvider) {
		if (instance != null) throw new IllegalStateException("instance already initialized");

		instance = new Instance(constantProvider);
		return instance;
	}

	public static Instance getInstance() { return instance; }

	/**
	 * Throws even if reached through reflection, so VaxApp is only ever used through its static
	 * members.
	 */
	private VaxApp() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Each of these static methods forwards unchanged to the shared instance, so the same
	 * preconditions and results as the matching Instance method apply.
	 */
	public static TweenManager getTweenManager() { return instance.getTweenManager(); }
	/**
	 * The null check makes this the one forwarder that is usable before initialization or after
	 * dispose, returning 0 then.
	 */
	public static long getStartNanoTime() { return instance != null ? instance.getStartNanoTime() : 0L; }
	public static void setPlatformAbstractionLayer(PlatformAbstractionLayer platformAbstractionLayer) {instance.setPlatformAbstractionLayer(platformAbstractionLayer);}
	public static PlatformAbstractionLayer getPlatformAbstractionLayer() {return instance.getPlatformAbstractionLayer();}
	public static boolean isDebug() {return instance.isDebug();}
	public static void setDebug(boolean debug) {instance.setDebug(debug);}
	public static boolean isExiting() {return instance.isExiting();}
	public static boolean isDisposed() {return instance.isDisposed();}
	public static int getMaxViewportHeight() {return instance.getMaxViewportHeight();}
	public static int getMaxViewportWidth() {return instance.getMaxViewportWidth();}
	public static Preferences getPreferences(String name) {return instance.getPreferences(name);}
	public static UserSettings getUserSettings() {return instance.getUserSettings();}
	public static GameState getGameState() {return instance.getGameState();}
	public static void setGameState(GameState gameState) {instance.setGameState(gameState);}
	public static LoadingManager getLoadingManager() {return instance.getLoadingManager();}
	public static void saveUserSettings() {instance.saveUserSettings();}
	public static void saveGameState() {instance.saveGameState();}
	public static void setLocale(Locale locale) {instance.setLocale(locale);}
	public static Locale getLocale() {return instance.getLocale();}
	public static ConstantProvider getConstantProvider() {return instance.getConstantProvider();}
	public static PathProvider getPathProvider() {return instance.getPathProvider();}
	public static String getI18nString(String key) {return instance.getI18nString(key);}
	public static String getI18nFormattedString(String key, Object... args) {return instance.getI18nFormattedString(key, args);}
	public static Menu getCurrentMenu() {return instance.getCurrentMenu();}
	public static MenuManager getMenuManager() {return instance.getMenuManager();}
	public static ShaderProgramExManager getShaderProgramExManager() {return instance.getShaderProgramExManager();}
	public static InputMultiplexerEx getInputMultiplexerEx() {return instance.getInputMultiplexerEx();}
	public static GestureDetectorEx getGestureDetectorEx() {return instance.getGestureDetectorEx();}
	public static EngineSettings getEngineSettings() {return instance.getEngineSettings();}
	public static Texture getLogoTexture() {return instance.getLogoTexture();}
	public static StageEx getOverlayStageEx() {return instance.getOverlayStageEx();}
	public static float getDisplayHeight() {return instance.getDisplayHeight();}
	public static float getDisplayWidth() {return instance.getDisplayWidth();}
	public static float getDisplayRatio() {return instance.getDisplayRatio();}
	public static float getDisplayScale() {return instance.getDisplayScale();}
	public static PhysicsHandler getPhysicsHandler() {return instance.getPhysicsHandler();}
	public static AppClock getAppClock() {return instance.getAppClock();}
	public static WorldManager getWorldManager() {return instance.getWorldManager();}
	public static ObjLoader getObjLoader() {return instance.getObjLoader();}
	public static RmdxLoader getRmdxLoader() {return instance.getRmdxLoader();}
	public static SoundManager getSoundManager() {return instance.getSoundManager();}
	public static WorldDescriptor getCurrentWorldDescriptor() {return instance.getCurrentWorldDescriptor();}
	public static WorldEngine3D getWorldEngine3D() {return instance.getWorldEngine3D();}
	public static MtlAssetProvider getMenuAssetProvider() {return instance.getMenuAssetProvider();}
	public static boolean isUpdateAssets() {return instance.isUpdateAssets();}
	public static boolean isLevelChangeRequested() {return instance.isLevelChangeRequested();}
	public static void updateAssets() {instance.updateAssets();}
	public static LoadingManager addToLoadQueue(LoadingManager.Managable managable) {return instance.addToLoadQueue(managable);}
	public static RegexUtils getRegexUtils() {return instance.getRegexUtils();}
	public static void scheduleLevelChange(GameLevelGenerator<?> gameLevelGenerator) {instance.scheduleLevelChange(gameLevelGenerator);}
	public static GameLevel getCurrentLevel() {return instance.getCurrentLevel();}
	public static KryoEx getKryoEx() {return instance.getKryoEx();}
	public static Deflater getDeflater() {return instance.getDeflater();}
	public static Inflater getInflater() {return instance.getInflater();}
	public static float getDeltaTime() {return instance.getDeltaTime();}
	public static float getFPS() {return instance.getFPS();}
	public static BatchEngine getSpriteBatchEngine2D() {return instance.getSpriteBatchEngine2D();}
	public static Batch3D getSpriteBatch() {return instance.getSpriteBatch();}
	public static TimeCounter getTimeCounter() {return instance.getTimeCounter();}
	public static BitmapFontEx getBitmapFont(String name) {return instance.getBitmapFont(name);}
	public static boolean changeCurrentMenu(Class<? extends Menu> menuClass) {return instance.changeCurrentMenu(menuClass);}
	public static void infoMsgBox(String message) {instance.infoMsgBox(message);}
	public static void errorMsgBox(String message) {instance.errorMsgBox(message);}
	public static ModelDataEx loadModelDataEx(FileHandle fileHandle, MtlAssetProvider mtlAssetProvider) {return instance.loadModelDataEx(fileHandle, mtlAssetProvider);}
	public static ModelEx loadModel(FileHandle fileHandle, MtlAssetProvider mtlAssetProvider) {return instance.loadModel(fileHandle, mtlAssetProvider);}
	public static ThinModel loadThinModel(FileHandle fileHandle, MtlAssetProvider mtlAssetProvider) {return instance.loadThinModel(fileHandle, mtlAssetProvider);}
	public static ModelEx loadModel(String filename, MtlAssetProvider mtlAssetProvider) {return instance.loadModel(filename, mtlAssetProvider);}
	public static ThinModel loadThinModel(String filename, MtlAssetProvider mtlAssetProvider) {return instance.loadThinModel(filename, mtlAssetProvider);}
	public static String getAppName() {return instance.getAppName();}
	public static BitmapFontEx getConsoleFont() {return instance.getConsoleFont();}
	public static void vibrate(float seconds) {instance.vibrate(seconds);}
	public static void disposeCurrentLevel() {instance.disposeCurrentLevel();}
	public static void sendHttpLog() {instance.sendHttpLog();}
	public static void vibrate(float baseSeconds, float[] pattern) {instance.vibrate(baseSeconds, pattern);}
	public static void processRuntimeException(RuntimeException ex) {instance.processRuntimeException(ex);}
	public static void processError(Error err) {instance.processError(err);}
	public static void exit() {instance.exit();}

	/**
	 * Supplies per-application constants that the instance reads at startup and when uploading
	 * logs.
	 */
	public interface ConstantProvider {
		public String getAppName();
		public PathProvider getPathProvider();
		/**
		 * A null URL turns off log uploading; sendHttpLog then returns false without sending
		 * anything.
		 */
		public String getHttpLogUrlString();
		/**
		 * Sent unchanged as the magic form field in every log upload.
		 */
		public int getMagicNumber();
	}

	/**
	 * Upper bound in milliseconds on the wait for a log upload response, and the delay before the
	 * background shutdown thread releases resources.
	 */
	private static final int SHUTDOWN_DELAY_MILLIS = 1000;

	/**
	 * Holds all engine state and receives the application lifecycle callbacks; create must run
	 * before render, and setPlatformAbstractionLayer must be called before create because
	 * settings, preferences and backend information come from it.
	 */
	public static class Instance  implements AppListener, Disposable {
		private final ConstantProvider constantProvider;
		/**
		 * Stays true only until create replaces it with the value from engine settings.
		 */
		private boolean debug = true;
		private Locale locale;
		private I18NBundle i18n;
		private MenuManager menuManager;
		private ShaderProgramExManager shaderProgramExManager;
		private InputMultiplexerEx inputMultiplexerEx;
		private InputProcessorProxy.ExceptionHandling<InputMultiplexerEx> inputProcessorProxy;
		private GestureDetectorEx gestureDetectorEx;
		private EngineSettings engineSettings;
		private Texture logoTexture;
		private LoadingManager loadingManager;
		private StageEx overlayStageEx;
		private PhysicsHandler physicsHandler;
		private AppClock appClock;
		private ObjLoader objLoader;
		private RmdxLoader rmdxLoader;
		private Batch3D spriteBatch;
		private BatchEngine spriteBatchEngine2D;
		private SoundManager soundManager;
		private GameState gameState;
		private WorldManager worldManager;
		private MtlAssetProvider menuAssetProvider;
		/**
		 * While true, render skips level changes, physics and all scene drawing, and only pumps
		 * the loading manager and overlay until the loader reports completion.
		 */
		private boolean updateAssets;
		/**
		 * Set together with gameLevelGenerator by scheduleLevelChange and cleared by render once
		 * the new level is built.
		 */
		private boolean levelChangeRequested;
		private float deltaTime;
		private RegexUtils regexUtils;
		private GameLevelGenerator<?> gameLevelGenerator;
		private GameLevel currentLevel;
		private KryoEx kryoEx;
		private Deflater deflater;
		private Inflater inflater;
		/**
		 * fpsFrames and fpsDelta accumulate frame count and elapsed seconds until more than one
		 * second has passed; fps holds the rate measured over the last such window.
		 */
		private int fpsFrames;
		private float fps;
		private float fpsDelta;
		private FpsLimiter fpsLimiter;
		private TimeCounter timeCounter;
		private BpMenuProvider menuProvider;
		private BitmapFontEx consoleFont;
		private FontManager fontManager;
		private TweenManager tweenManager;
		private int maxViewportHeight;
		private int maxViewportWidth;
		private PlatformAbstractionLayer platformAbstractionLayer;
		private VaxHttp vaxHttp;
		private boolean disposed;
		private boolean exiting;
		private long startNanoTime;
		/**
		 * Counts consecutive one-second windows in which the frame rate lies beyond the
		 * auto-quality threshold; reset to 0 by any window that does not.
		 */
		private int autoQualitySwitchCounter;
		/**
		 * Counts every runtime exception handed to processRuntimeException, including those no
		 * longer logged.
		 */
		private int exceptionsCaughtCount;

		protected Instance(ConstantProvider constantProvider) {
			this.constantProvider = constantProvider;
		}

		public TweenManager getTweenManager() {return tweenManager;}
		public long getStartNanoTime() { return startNanoTime; }
		/**
		 * Logs the device name at once, so the argument must not be null.
		 */
		public void setPlatformAbstractionLayer(PlatformAbstractionLayer platformAbstractionLayer) { this.platformAbstractionLayer = platformAbstractionLayer; MainLogger.debug("phone model", platformAbstractionLayer.getPhoneName()); }
		public PlatformAbstractionLayer getPlatformAbstractionLayer() { return platformAbstractionLayer; }
		public boolean isDebug() { return debug; }
		public void setDebug(boolean debug) { this.debug = debug; }
		public boolean isExiting() { return exiting; }
		public boolean isDisposed() { return disposed; }
		public ConstantProvider getConstantProvider() { return constantProvider; }
		public String getAppName() { return constantProvider.getAppName(); }
		public PathProvider getPathProvider() { return constantProvider.getPathProvider(); }
		/**
		 * Preferences and user settings come from the platform layer, so these calls fail until it
		 * has been set.
		 */
		public Preferences getPreferences(String name) { return platformAbstractionLayer.getPreferences(name); }
		public UserSettings getUserSettings() { return platformAbstractionLayer.getUserSettings(); }
		public GameState getGameState() {return gameState;}
		public LoadingManager getLoadingManager() {return loadingManager;}
		public void saveUserSettings() { platformAbstractionLayer.getUserSettings().save(); }
		public void saveGameState() { gameState.save(); }
		public void setGameState(GameState gameState) { this.gameState = gameState; }
		public int getMaxViewportHeight() { return maxViewportHeight; }
		public int getMaxViewportWidth() { return maxViewportWidth; }

		/**
		 * Loads the BaseStrings bundle from the i18n path for the requested locale; it uses the
		 * static path provider, so the shared instance must already be installed.
		 */
		public void setLocale(Locale locale) {
			i18n = I18NBundle.createBundle(Gdx.files.internal(VaxApp.getPathProvider().getI18nPath() + "BaseStrings"), locale);
			// Takes the locale of the bundle actually found rather than the requested one, so a
			// language with no strings file reports the fallback bundle's locale.
			this.locale = i18n.getLocale();
		}

		public Locale getLocale() { return locale; }
		public String getI18nString(String key) { return i18n.get(key); }
		public String getI18nFormattedString(String key, Object... args) { return i18n.format(key, args); }
		public Menu getCurrentMenu() { return menuManager.getCurrentMenu(); }
		public MenuManager getMenuManager() {return menuManager;}
		public ShaderProgramExManager getShaderProgramExManager() {return shaderProgramExManager;}
		public InputMultiplexerEx getInputMultiplexerEx() {return inputMultiplexerEx;}
		public GestureDetectorEx getGestureDetectorEx() {return gestureDetectorEx;}
		public EngineSettings getEngineSettings() {return engineSettings;}
		public Texture getLogoTexture() {return logoTexture;}
		public StageEx getOverlayStageEx() {return overlayStageEx;}
		public float getDisplayHeight() { return Gdx.graphics.getHeight(); }
		public float getDisplayWidth() { return Gdx.graphics.getWidth(); }
		/**
		 * Width over height; for a 720 x 1280 portrait screen this gives 720 / 1280 = 0.5625.
		 */
		public float getDisplayRatio() { return getDisplayWidth() / getDisplayHeight(); }
		/**
		 * Scale relative to a 1280-pixel-high reference screen, so 1080 pixels gives 0.84375 and
		 * 1280 gives exactly 1.
		 */
		public float getDisplayScale() { return getDisplayHeight() / 1280; }
		public PhysicsHandler getPhysicsHandler() { return physicsHandler; }
		public AppClock getAppClock() {return appClock;}
		public WorldManager getWorldManager() {return worldManager;}
		public ObjLoader getObjLoader() {return objLoader;}
		public RmdxLoader getRmdxLoader() {return rmdxLoader;}
		public KryoEx getKryoEx() {return kryoEx;}
		public Deflater getDeflater() {return deflater;}
		public Inflater getInflater() {return inflater;}
		public SoundManager getSoundManager() {return soundManager;}
		public boolean isUpdateAssets() {return updateAssets;}
		public void updateAssets() {updateAssets = true;}
		public boolean isLevelChangeRequested() {return levelChangeRequested;}
		/**
		 * Both of these return null while the world manager does not exist yet, which render
		 * relies on before loading has finished.
		 */
		public WorldDescriptor getCurrentWorldDescriptor() {return worldManager == null ? null : worldManager.getCurrentWorldDescriptor();}
		public WorldEngine3D getWorldEngine3D() {return worldManager == null ? null : worldManager.getCurrentWorldEngine3D();}
		public RegexUtils getRegexUtils() {return regexUtils;}
		/**
		 * Only records the request; render performs the swap on a later frame once assets are not
		 * updating and the current world descriptor is initialized. A null generator makes that
		 * swap leave no current level.
		 */
		public void scheduleLevelChange(GameLevelGenerator<?> gameLevelGenerator) { this.gameLevelGenerator = gameLevelGenerator; levelChangeRequested = true; }
		public GameLevel getCurrentLevel() { return currentLevel; }
		public float getDeltaTime() { return deltaTime; }
		public float getFPS() { return fps; }
		public BatchEngine getSpriteBatchEngine2D() {return spriteBatchEngine2D;}
		public Batch3D getSpriteBatch() {return spriteBatch;}
		public MtlAssetProvider getMenuAssetProvider() {return menuAssetProvider;}
		public TimeCounter getTimeCounter() {return timeCounter;}
		/**
		 * The font manager is created in create and filled by the loading queue, so fonts are only
		 * available after loading has progressed.
		 */
		public BitmapFontEx getBitmapFont(String name) { return fontManager.getBitmapFont(name); }
		public boolean changeCurrentMenu(Class<? extends Menu> menuClass) { return menuManager.changeCurrentMenu(menuClass); }
		public void infoMsgBox(String message) { platformAbstractionLayer.showMsgBox(message, PlatformAbstractionLayer.MsgBoxType.INFO); }
		/**
		 * Appends the localized errorMsg string on its own line, so the i18n bundle must already
		 * be loaded.
		 */
		public void errorMsgBox(String message) { platformAbstractionLayer.showMsgBox(message + "\n" + getI18nString("errorMsg"), PlatformAbstractionLayer.MsgBoxType.ERROR); }

		/**
		 * Chooses the loader by file type and settings: a file ending in rmdx (any case) goes
		 * straight to the RMDX loader; otherwise, with RMDX use enabled, a sibling named after the
		 * full file name plus .rmdx is preferred when present; in every other case the OBJ loader
		 * parses the file with the configured V-flip and material provider.
		 */
		public ModelDataEx loadModelDataEx(FileHandle fileHandle, MtlAssetProvider mtlAssetProvider) {
			boolean isRMD = fileHandle.extension().equalsIgnoreCase("rmdx");
			ModelDataEx modelData;

			if (isRMD) {
				modelData = RmdxLoader.load(fileHandle);
			} else if (engineSettings.isUseRmdx()) {
				// For example models/ship.obj looks for models/ship.obj.rmdx; replacing fileHandle
				// makes the log line below report the file that was really read.
				FileHandle sibling = fileHandle.sibling(fileHandle.name() + ".rmdx");

				if (sibling.exists()) {
					fileHandle = sibling;
					modelData = RmdxLoader.load(fileHandle);
				} else {
					modelData = getObjLoader().loadModelDataEx(fileHandle, engineSettings.isInvertObjV(), mtlAssetProvider);
				}
			} else {
				modelData = getObjLoader().loadModelDataEx(fileHandle, engineSettings.isInvertObjV(), mtlAssetProvider);
			}

			// Logs the handle actually loaded, which may be the RMDX sibling rather than the
			// argument.
			MainLogger.debug("ModelData for file '", fileHandle, "' loaded.");
			return modelData;
		}

		public ModelEx loadModel(FileHandle fileHandle, MtlAssetProvider mtlAssetProvider) {
			return new ModelEx(loadModelDataEx(fileHandle, mtlAssetProvider), mtlAssetProvider);
		}

		public ThinModel loadThinModel(FileHandle fileHandle, MtlAssetProvider mtlAssetProvider) {
			return new ThinModel(loadModelDataEx(fileHandle, mtlAssetProvider), mtlAssetProvider);
		}


		public ModelEx loadModel(String filename, MtlAssetProvider mtlAssetProvider) { return loadModel(Gdx.files.internal(filename), mtlAssetProvider); }
		public ThinModel loadThinModel(String filename, MtlAssetProvider mtlAssetProvider) { return loadThinModel(Gdx.files.internal(filename), mtlAssetProvider); }

		public BitmapFontEx getConsoleFont() {return consoleFont;}
		/**
		 * Disposes and forgets the level immediately; render also disposes the old level itself
		 * when a scheduled change is applied.
		 */
		public void disposeCurrentLevel() { if (currentLevel != null) { currentLevel.dispose(); currentLevel = null; }}

		/**
		 * Does nothing but log when vibration is turned off in user settings.
		 */
		public void vibrate(final float seconds) {
			if (getUserSettings().vibrationEnabled.get()) {
				MainLogger.info("vibrate: ", seconds, " second(s)");
				// Seconds are converted to whole milliseconds by truncation, so 0.25 becomes 250
				// and 0.0005 becomes 0.
				Gdx.input.vibrate((int) (seconds * 1000));
			} else {
				MainLogger.info("vibrate: ", seconds, " second(s) (vibration disabled)");
			}
		}

		/**
		 * Converts a relative pattern into libGDX's millisecond pattern: the first entry is a zero
		 * wait, and each following entry is the absolute value of a pattern entry times
		 * baseSeconds times 1000.
		 */
		public void vibrate(final float baseSeconds, float[] pattern) {
			if (getUserSettings().vibrationEnabled.get()) {
				MainLogger.info("vibrate (with pattern): ", baseSeconds, " second(s)");
				// One slot longer than the input to hold the leading zero; an empty pattern yields
				// just {0}.
				long[] gdxPattern = new long[pattern.length + 1];
				gdxPattern[0] = 0; // start immediately

				for (int i = 0, max = pattern.length; i < max; i++) {
					// For baseSeconds 0.2 and pattern {0.5, -1} this produces {0, 100, 200};
					// negative entries count by their magnitude.
					gdxPattern[i + 1] = (long) (Math.abs(pattern[i]) * baseSeconds * 1000);
				}

				// A repeat index of -1 plays the pattern once.
				Gdx.input.vibrate(gdxPattern, -1);
			} else {
				MainLogger.info("vibrate (with pattern): ", baseSeconds, " second(s) (vibration disabled)");
			}
		}

		/**
		 * Returns the manager so callers can chain further calls on it.
		 */
		public LoadingManager addToLoadQueue(LoadingManager.Managable managable) {
			loadingManager.addToQueue(managable);
			return loadingManager;
		}

		/**
		 * Builds everything in dependency order: settings and logging first, then GL capabilities,
		 * state, locale, serialization, audio, physics and input, then renderers and managers, and
		 * finally queues the first loading phase. The static lookups used here require this object
		 * to already be the shared instance.
		 */
		@Override
		public void create() {
			appClock = new AppClock();
			timeCounter = new TimeCounter();
			// Read through the platform layer, which must have been set before create runs.
			UserSettings userSettings = getUserSettings();
			startNanoTime = System.nanoTime();
			Gdx.app.setLogLevel(Application.LOG_DEBUG);
			// Engine settings are loaded before logging is configured because the log level and
			// debug flag come from them.
			engineSettings = EngineSettings.load();
			debug = engineSettings.isDebug();
			MainLogger.setLogFilename(constantProvider.getAppName() + ".log");
			MainLogger.setMinimalLogLevel(engineSettings.getMinimalLogLevel());
			vaxHttp = new VaxHttp();
			MainLogger.info("log started @ ", new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS").format(new Date()));
			MainLogger.info("EngineSettings initialized.");
			MainLogger.info(constantProvider.getAppName(), " starting...");
			MainLogger.info("local dir: ", Gdx.files.getLocalStoragePath());
			MainLogger.info("Java version: ", System.getProperty("java.vendor"), " ", System.getProperty("java.version"));
			MainLogger.info("OS: ", System.getProperty("os.name"), " ", System.getProperty("os.arch"), " ", System.getProperty("os.version"));
			MainLogger.info("libGDX: v", Version.VERSION, " ",  Gdx.app.getType());
			MainLogger.info("libGDX backend: ", platformAbstractionLayer.getBackendInfo());
			MainLogger.info("OpenGL version: ", Gdx.gl.glGetString(GL20.GL_VERSION));
			MainLogger.info("OpenGL driver vendor: ", Gdx.gl.glGetString(GL20.GL_VENDOR));
			MainLogger.info("OpenGL renderer: ", Gdx.gl.glGetString(GL20.GL_RENDERER));
			// GL_MAX_VIEWPORT_DIMS yields two values, width then height, read from the start of
			// the buffer.
			IntBuffer intbuf = BufferUtils.newIntBuffer(16);
			Gdx.gl.glGetIntegerv(GL20.GL_MAX_VIEWPORT_DIMS, intbuf);
			maxViewportWidth = intbuf.get();
			maxViewportHeight = intbuf.get();
			MainLogger.info("OpenGL max viewport/FBO size (W/H): ", maxViewportWidth, " x ", maxViewportHeight);
			MainLogger.info("app starting... resolution ", Gdx.graphics.getHeight(), "x", Gdx.graphics.getWidth());
			// Game state is loaded before the locale and managers, so saveGameState is usable once
			// create has returned.
			gameState = GameState.load();

			{
				String localeString = engineSettings.getLocaleString();

				// A missing setting becomes an empty locale string, and setLocale then resolves
				// that to whatever bundle the loader falls back to.
				if (localeString == null) {
					localeString = "";
				}


				setLocale(new Locale(localeString));
			}

			regexUtils = new RegexUtils();
			// Raises the Universal Tween Engine's limit of tweened values per target to 16 before
			// any tween type is registered.
			Tween.setCombinedAttributesLimit(16);
			TweenUtils.registerTweens();
			tweenManager = new TweenManager();
			kryoEx = new KryoEx();
			kryoEx.registerCustomSerializers();
			// One shared compressor tuned for speed and one decompressor; both hold native memory
			// that dispose releases with end().
			deflater = new Deflater(Deflater.BEST_SPEED);
			inflater = new Inflater();
			fpsLimiter = new UserSettingsFpsLimiter(100);
			MusicManagerSingleton.init(userSettings.calcActualVolumeMusic());
			physicsHandler = engineSettings.getPhysicsEngine().createHandler();
			physicsHandler.setSpeedFactor(userSettings.calcActualGameSpeed());
			// Raw input goes first through the exception-handling proxy, then to the broadcasting
			// multiplexer, which starts empty and only receives processors when the first loading
			// phase completes.
			inputMultiplexerEx = new InputMultiplexerEx.Broadcast();
			inputProcessorProxy = new InputProcessorProxy.ExceptionHandling<InputMultiplexerEx>(inputMultiplexerEx);
			gestureDetectorEx = new GestureDetectorEx();
			// Catching the back key keeps the platform from closing the app on it, so menus can
			// handle it.
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setInputProcessor(inputProcessorProxy);
			userSettings.applyBrightness();
			objLoader = new ObjLoader();
			// The OBJ loader's RMDX generation follows the engine setting read through the static
			// facade.
			objLoader.setGenerateRmdx(VaxApp.getEngineSettings().isGenerateRmdx());
			rmdxLoader = new RmdxLoader();
			logoTexture = new Texture(VaxApp.getPathProvider().getGraphicsPath() + "misc/logo.png");
			consoleFont = new BitmapFontEx(Gdx.files.internal(VaxApp.getPathProvider().getFontPath() + "console.fnt"));

			// Doubles the console font on tall screens; 1080 pixels gives a scale of 0.84375 and
			// doubles it, while 960 pixels gives exactly 0.75 and keeps it.
			if (getDisplayScale() > 0.75f) {
				consoleFont.getData().setScale(2.0f);
			}

			overlayStageEx = new StageEx();
			// The loading manager draws its progress on the overlay stage and updates at the
			// interval from engine settings.
			loadingManager = new LoadingManager(overlayStageEx, engineSettings.getLoadingUpdateMillis(), true);
			spriteBatch = new SpriteBatch3D();
			spriteBatchEngine2D = new BatchEngine(spriteBatch);
			soundManager = new SoundManager();
			shaderProgramExManager = new ShaderProgramExManager();
			fontManager = new FontManager();
			menuProvider = new BpMenuProvider();

			// The menu manager is only created when the menu assets finish loading, so menuManager
			// stays null until then and render skips menu drawing while it is.
			menuAssetProvider = MenuManager.createAssetProvider(new LoadCompletionListener() {
				@Override
				public void onLoadComplete() {
					menuManager = new MenuManager(menuProvider);
					menuManager.init();
				}
			});

			worldManager = new WorldManager();
			// First loading phase: sounds, shaders, fonts, menu assets and menus, processed by the
			// loading manager in its own order.
			loadingManager.addToQueue(soundManager);
			loadingManager.addToQueue(shaderProgramExManager);
			loadingManager.addToQueue(fontManager);
			loadingManager.addToQueue(menuAssetProvider);
			loadingManager.addToQueue(menuProvider);

			// Runs when the first phase finishes. It relies on the menu asset listener having
			// already created menuManager, and it ends by replacing itself with a listener for the
			// second phase.
			loadingManager.setLoadCompletionListener(new LoadCompletionListener() {
				@Override
				public void onLoadComplete() {
					MainLogger.info("asset part 1 loading complete.");
					gestureDetectorEx.addListener(worldManager.getGestureListenerProxy());
					gestureDetectorEx.addListener(menuManager.getGestureListenerProxy());
					inputMultiplexerEx.addProcessor(gestureDetectorEx);
					inputMultiplexerEx.addProcessor(menuManager.getInputProcessor());

					// An existing level editor test file takes priority and opens single-player
					// world 0 in the editor.
					FileHandle testObj = LevelEditor.getTestObjFileHandle();

					if (testObj.exists()) {
						worldManager.setCurrentWorld(WorldType.Single, 0);
						worldManager.getCurrentWorldDescriptor().setLevelpackNr(0);
						scheduleLevelChange(LevelEditor.createEditorGenerator(testObj));
						setLmLoadCompletionListener(LevelOverlayMenu.class);
					} else {
						// Without a test file, single-player world 1 is chosen; test mode opens
						// the level editor, anything else opens the main menu after the second
						// phase.
						worldManager.setCurrentWorld(WorldType.Single, 1);

						if (engineSettings.isTestMode()) {
							scheduleLevelChange(LevelEditor.createEditorGenerator(1));
							setLmLoadCompletionListener(LevelOverlayMenu.class);
						} else {
							setLmLoadCompletionListener(MainMenu.class);
						}
					}
				}
			});

			// Loading then advances one step per frame through loadingManager.update in render.
			loadingManager.startLoading();
		}

		/**
		 * Replaces the loading manager's completion listener with one that switches to the given
		 * menu when the next loading phase ends.
		 */
		private void setLmLoadCompletionListener(Class<? extends Menu> menuClass) {
			loadingManager.setLoadCompletionListener(new LoadCompletionListenerP2(menuClass));
		}

		/**
		 * Called once per frame by the backend. An exit request disposes everything on this thread
		 * and asks libGDX to quit; after disposal the method does nothing.
		 */
		@Override
		public void render() {
			if (exiting) {
				dispose();
				Gdx.app.exit();
				return;
			}

			if (!disposed) {
				try {
					// The limiter's clock starts first so that the sleep at the end of the frame
					// covers the time spent on the whole frame.
					fpsLimiter.startClock();
					deltaTime = Gdx.graphics.getDeltaTime();
					fpsDelta += deltaTime;
					fpsFrames++;

					// Recomputes the rate about once per second; for example 61 frames over 1.01
					// seconds gives about 60.4 fps.
					if (fpsDelta > 1.0f) {
						fps = fpsFrames / fpsDelta;
						UserSettings userSettings = getUserSettings();

						// Auto quality needs the rate to stay past a threshold for several
						// consecutive windows. With a switch delay of 3, the counter climbs 1, 2,
						// 3 over three slow windows and the fourth slow window flips the setting;
						// any window inside the threshold resets the counter to 0.
						if (userSettings.autoQuality.get()) {
							if (userSettings.highQuality.get()) {
								if (fps < engineSettings.getLowQualityFps()) {
									if (autoQualitySwitchCounter >= engineSettings.getAutoQualitySwitchLowDelay()) {
										userSettings.highQuality.set(false);
									} else {
										autoQualitySwitchCounter++;
									}
								} else {
									autoQualitySwitchCounter = 0;
								}
							} else {
								if (fps > engineSettings.getHighQualityFps()) {
									if (autoQualitySwitchCounter >= engineSettings.getAutoQualitySwitchHighDelay()) {
										userSettings.highQuality.set(true);
									} else {
										autoQualitySwitchCounter++;
									}
								} else {
									autoQualitySwitchCounter = 0;
								}
							}
						}

						// Starts a new measuring window; fps keeps its value until the next window
						// completes.
						fpsFrames = 0;
						fpsDelta = 0.0f;
					}

					// While assets are updating, no level change, physics or scene drawing
					// happens, so a loading screen never sees a half-built scene.
					if (!updateAssets) {
						if (levelChangeRequested) {
							// A pending change waits, retried every frame, until the current world
							// descriptor is initialized.
							if (worldManager.getCurrentWorldDescriptor().isInitialized()) {
								if (currentLevel != null) { currentLevel.dispose(); }

								// The generator may return null, in which case no level is
								// initialized and currentLevel stays null.
								if (gameLevelGenerator != null) {
									currentLevel = gameLevelGenerator.generate();
									if (currentLevel != null) { currentLevel.init(); }
								} else {
									currentLevel = null;
								}

								// Cleared only after the swap happens, so a request made while the
								// world is not ready is not lost.
								levelChangeRequested = false;
							}
						}

						timeCounter.begin("physicsCalc");
						// A non-negative fixed step from engine settings overrides the measured
						// frame time, giving the same step size every frame.
						float fpts = engineSettings.getFixedPhysicsTimeStep();
						physicsHandler.process(fpts >= 0.0f ? fpts : deltaTime);
						timeCounter.end("physicsCalc");

						timeCounter.begin("render3D");
						Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
						// The coverage buffer bit is added only when multisampling is requested
						// and the framebuffer uses coverage sampling; otherwise only color and
						// depth are cleared.
						Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (getUserSettings().antialiasingSamples.get() > 1 && Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
						WorldEngine3D worldEngine = getWorldEngine3D();

						// The world is drawn only when a world engine exists and is enabled; the
						// current level prepares its render state first.
						if (worldEngine != null && worldEngine.isEnabled()) {
							currentLevel.prepareToRender();
							worldManager.render();
						}

						timeCounter.end("render3D");

						timeCounter.begin("renderMenu");
						// menuManager is null until menu assets have loaded.
						if (menuManager != null) { menuManager.render(); }
						timeCounter.end("renderMenu");

						timeCounter.begin("spriteBatchEngine2D");
						spriteBatchEngine2D.render();
						timeCounter.end("spriteBatchEngine2D");

						timeCounter.begin("physicsRender");
						physicsHandler.render();
						timeCounter.end("physicsRender");
					}

					timeCounter.begin("loadingManager");
					// The update flag is cleared when the loading manager's update returns true;
					// the loader is pumped every frame whether or not assets are updating.
					if (loadingManager.update()) { updateAssets = false; }
					timeCounter.end("loadingManager");

					timeCounter.begin("overlayStage");

					// The overlay is drawn only when it holds actors, such as the loading progress
					// display.
					if (overlayStageEx.getActors().size != 0) {
						// During an asset update nothing else cleared the color buffer this frame,
						// so it is cleared here before the overlay is drawn.
						if (updateAssets) {
							Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
						}

						// Clearing depth keeps the overlay in front of any 3D content already
						// drawn.
						Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
						overlayStageEx.act(deltaTime);
						overlayStageEx.draw();
					}

					timeCounter.end("overlayStage");

					timeCounter.begin("tweenManager");
					tweenManager.update(deltaTime);
					timeCounter.end("tweenManager");

					timeCounter.begin("fpsLimiter");
					// Sleeps for whatever the limiter computes from the clock started at the top
					// of the frame.
					fpsLimiter.sleep();
					timeCounter.end("fpsLimiter");
				} catch (RuntimeException ex) {
					processRuntimeException(ex);
					// A fresh counter replaces the old one, which may have been left with a
					// section begun but never ended by the interrupted frame.
					timeCounter = new TimeCounter();
				} catch (Error err) {
					processError(err);
					timeCounter = new TimeCounter();
				}
			}
		}

		/**
		 * Logs and uploads the first exceptionLogLimit exceptions, logs one warning when the count
		 * equals the limit, and stays silent after that. With a limit of 3, calls 1 to 3 are
		 * logged and uploaded, call 4 warns, later calls log nothing.
		 */
		public void processRuntimeException(RuntimeException ex) {
			float exceptionLogLimit = engineSettings.getExceptionLogLimit();

			if (exceptionsCaughtCount < exceptionLogLimit) {
				MainLogger.exception(ex);
				sendHttpLog();
			} else if (exceptionsCaughtCount == exceptionLogLimit) {
				MainLogger.warning("exceptionLogLimit (", exceptionLogLimit, ") reached - suppressing further exception logging");
			}

			exceptionsCaughtCount++;

			// When propagation is enabled, the delayed background shutdown is started before the
			// exception is rethrown to the caller.
			if (engineSettings.isPropagateExceptions()) {
				shutdown();
				throw ex;
			}
		}

		/**
		 * Errors are always logged, uploaded and rethrown, with the delayed shutdown started
		 * first.
		 */
		public void processError(Error err) {
			MainLogger.error(err);
			sendHttpLog();
			shutdown();
			throw err;
		}

		/**
		 * Uploads the whole current log file, read as text from local storage.
		 */
		public boolean sendHttpLog() {
			String logFilename = MainLogger.getLogFilename();
			return sendHttpLog(logFilename, Gdx.files.local(logFilename).readString());
		}

		/**
		 * Returns false only when no upload URL is configured; otherwise it returns true after the
		 * wait below, whatever the request's outcome.
		 */
		public boolean sendHttpLog(String logName, String logMessage) {
			String httpLogUrlString = constantProvider.getHttpLogUrlString();
			if (httpLogUrlString == null) return false;

			Net.HttpRequest httpReq = new Net.HttpRequest(Net.HttpMethods.POST);
			// Form body with the magic number, the log name as given, and the log text Base64
			// encoded.
			String httpContent = "magic=" + constantProvider.getMagicNumber() + "&logName=" + logName + "&logData=" + VaxBase64.encodeString(logMessage);
			httpReq.setContent(httpContent);
			httpReq.setUrl(httpLogUrlString);
			String contentType = "application/x-www-form-urlencoded";
			httpReq.setHeader("Content-Type", contentType);
			// Private lock used only to let the response callback end this method's wait early.
			final Object waiter = new Object();

			// Only a received response notifies the waiter; failures and cancellations are just
			// logged, so the caller then waits the full timeout.
			vaxHttp.sendHttpRequest(httpReq, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int status = httpResponse.getStatus().getStatusCode();
					MainLogger.info("received HTTP status '", status, "' in log send response (", status == 200 ? "OK" : "error", ")");

					synchronized (waiter) {
						waiter.notifyAll();
					}
				}

				@Override
				public void failed(Throwable t) {
					MainLogger.warning("HTTP request caused '", t, "'");
				}

				@Override
				public void cancelled() {
					MainLogger.warning("HTTP request cancelled");
				}
			});

			synchronized (waiter) {
				try {
					// Blocks the calling thread for at most SHUTDOWN_DELAY_MILLIS, which bounds
					// how long an upload can hold up rendering or error handling.
					waiter.wait(SHUTDOWN_DELAY_MILLIS);
				} catch (InterruptedException ie) {
					// noop
				}

				return true;
			}
		}

		/**
		 * resize, pause and resume only log while the app is neither exiting nor disposed.
		 */
		@Override
		public void resize(int width, int height) {
			if (!exiting && !disposed) {
				MainLogger.info("resize to resolution ", Gdx.graphics.getHeight(), "x", Gdx.graphics.getWidth(), "...");
			}
		}

		@Override
		public void pause() {
			if (!exiting && !disposed) {
				MainLogger.info("paused...");
			}
		}

		@Override
		public void resume() {
			if (!exiting && !disposed) {
				MainLogger.info("resumed.");
			}
		}

		/**
		 * Only sets a flag; the next render call performs disposal and calls Gdx.app.exit on the
		 * render thread.
		 */
		public void exit() { this.exiting = true; }

		/**
		 * Skips members that were never created, so dispose works after a partial or failed
		 * create.
		 */
		private void safeDispose(Disposable disposable) {
			if (disposable != null) {
				disposable.dispose();
			}
		}

		/**
		 * Releases the HTTP client and asset loader threads on a separate thread after
		 * SHUTDOWN_DELAY_MILLIS, so the caller can rethrow at once. Clearing Gdx.app leaves the
		 * static libGDX application reference unset afterwards.
		 */
		private void shutdown() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(SHUTDOWN_DELAY_MILLIS);
					} catch (InterruptedException ie) { }

					vaxHttp.dispose();
					AssetManagerEx.shutdownThreads();
					Gdx.app = null;
				}
			}, "ShutdownThread").start();
		}

		/**
		 * Runs at most once, guarded by the disposed flag.
		 */
		@Override
		public void dispose() {
			if (!disposed) {
				MainLogger.info("terminating application...");
				// Detaching input first stops callbacks from reaching objects that are about to be
				// disposed.
				Gdx.input.setInputProcessor(null);
				safeDispose(spriteBatch);
				safeDispose(overlayStageEx);
				safeDispose(logoTexture);
				safeDispose(consoleFont);
				safeDispose(loadingManager);
				safeDispose(menuManager);
				safeDispose(worldManager);
				safeDispose(physicsHandler);
				safeDispose(vaxHttp);
				// end() frees the native zlib memory of the shared compressor and decompressor.
				if (deflater != null) deflater.end();
				if (inflater != null) inflater.end();
				MainLogger.info("dispose() completed successfully.");
				disposed = true;
				// Clearing the shared instance makes later static calls fail, except
				// getStartNanoTime, which then returns 0.
				instance = null;
			}
		}

		/**
		 * Completion listener for the second loading phase; it switches to the menu chosen when
		 * the first phase ended.
		 */
		protected class LoadCompletionListenerP2 implements LoadCompletionListener {
			private final Class<? extends Menu> menuClass;

			protected LoadCompletionListenerP2(Class<? extends Menu> menuClass) {
				this.menuClass = menuClass;
			}

			@Override
			public void onLoadComplete() {
				MainLogger.info("asset part 2 loading complete.");
				changeCurrentMenu(menuClass);
			}
		}
	}
}
