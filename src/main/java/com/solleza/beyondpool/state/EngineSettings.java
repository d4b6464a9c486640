/*
 * Holds the engine's configuration, loaded from a JSON resource and exposed only through getters.
 * load() reads the file named after this class's simple name from the path provider's JSON
 * directory and hands the text to StateUtils.fromJSON. If parsing or file access fails, or nothing
 * comes back, load() logs a warning and builds an instance from the private constructor's
 * defaults. Only that private constructor assigns defaults; the public no-arg one leaves every
 * field at its Java default of false, zero or null.
 */
package com.solleza.beyondpool.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;

import vax.app.VaxApp;
import vax.engine3d.FrameBufferHandler;
import vax.gui.menu.MenuProvider;
import vax.gui.menu.ScrollSettings;
import vax.physics.PhysicsEngineEnum;
import vax.state.StateUtils;
import vax.sys.LogLevel;
import vax.sys.MainLogger;
import vax.util.MiscUtils;

public class EngineSettings
{
	private boolean bulletCollisionFix;
	private boolean debugMenu;
	private boolean generateRmdx;
	private boolean propagateExceptions;
	private boolean testMode;
	private boolean useRmdx;
	private int shadowMapSize;
	private int shadowViewportSize;
	private float rockingAmplitude;
	private int rockingSteps;
	private boolean debug;
	private int worldMax;
	private int exceptionLogLimit;
	private LogLevel minimalLogLevel;
	private PhysicsEngineEnum physicsEngine;
	private boolean levelPrimitiveLayerClearDepthBuffer;
	private ScrollSettings scrollSettings;
	private float fadeTime;
	private float soundTimeFilterThreshold;
	private float lowQualityFps;
	private float highQualityFps;
	private int autoQualitySwitchLowDelay;
	private int autoQualitySwitchHighDelay;
	private WorldDescriptor.CacheType worldDescriptorCacheType;
	protected MenuProvider.CacheType menuProviderCacheType;
	private int loadingUpdateMillis;
	private String localeString;
	private float fixedPhysicsTimeStep;
	private boolean invertObjV;
	private FrameBufferHandler.SizeStrategyPreset fboSizeStrategy;
	
	
	public static EngineSettings load()
	{
		EngineSettings engineSettings = null;
		// Set only when an exception was caught, and used only to pick the warning text below.
		boolean broken = false;
		try
		{
			engineSettings = StateUtils.fromJSON(EngineSettings.class, Gdx.files.internal(
				VaxApp.getPathProvider().getJsonPath() + MiscUtils.getSimpleName(EngineSettings.class) +
				".json").readString());
		}
		catch(SerializationException ex)
		{
			MainLogger.warning(ex);
			broken = true;
		}
		catch(GdxRuntimeException ex)
		{
			MainLogger.warning(ex);
			broken = true;
		}
		
		// Also reached when fromJSON returns null without throwing, which logs "no data found"
		// rather than "data invalid".
		if(engineSettings == null)
		{
			MainLogger.warning(broken ? "data invalid" : "no data found", " - using default values");
			// The null argument selects the private defaults constructor instead of the public
			// empty one.
			engineSettings = new EngineSettings(null);
		}
		return engineSettings;
	}
	
	public EngineSettings()
	{
		// Required for serialization.
	}
	
	/**
	 * The Void parameter only separates this overload from the public constructor; null is the
	 * only value a Void can hold, so the assert holds for every caller.
	 */
	private EngineSettings(Void dummy)
	{
		assert dummy == null;
		// Fields not assigned here, namely bulletCollisionFix, debugMenu, generateRmdx,
		// propagateExceptions, testMode and useRmdx, keep their default of false.
		shadowMapSize = 2048;
		shadowViewportSize = 256;
		rockingAmplitude = 50;
		rockingSteps = 30;
		debug = true;
		worldMax = 1;
		exceptionLogLimit = 3;
		minimalLogLevel = LogLevel.DEBUG;
		physicsEngine = PhysicsEngineEnum.BULLET;
		levelPrimitiveLayerClearDepthBuffer = true;
		scrollSettings = new ScrollSettings(null);
		fadeTime = 0.5f;
		soundTimeFilterThreshold = 0.5f;
		lowQualityFps = 15;
		highQualityFps = 30;
		autoQualitySwitchLowDelay = 5;
		autoQualitySwitchHighDelay = 5;
		worldDescriptorCacheType = WorldDescriptor.CacheType.LOAD_ALL_IMMEDIATELY;
		menuProviderCacheType = MenuProvider.CacheType.ALL;
		loadingUpdateMillis = 34;
		localeString = "";
		fixedPhysicsTimeStep = 0.1666f;
		invertObjV = true;
		fboSizeStrategy = FrameBufferHandler.SizeStrategyPreset.ULTRACONSERVATIVE;
	}
	
	public float getFadeTime()
	{
		return fadeTime;
	}
	
	public LogLevel getMinimalLogLevel()
	{
		return minimalLogLevel;
	}
	
	public boolean isDebug()
	{
		return debug;
	}
	
	public boolean isDebugMenu()
	{
		return debugMenu;
	}
	
	public boolean isPropagateExceptions()
	{
		return propagateExceptions;
	}
	
	public int getShadowMapSize()
	{
		return shadowMapSize;
	}
	
	public int getShadowViewportSize()
	{
		return shadowViewportSize;
	}
	
	public float getRockingAmplitude()
	{
		return rockingAmplitude;
	}
	
	public int getRockingSteps()
	{
		return rockingSteps;
	}
	
	public boolean isBulletCollisionFix()
	{
		return bulletCollisionFix;
	}
	
	public int getWorldMax()
	{
		return worldMax;
	}
	
	public String getLocaleString()
	{
		return localeString;
	}
	
	public PhysicsEngineEnum getPhysicsEngine()
	{
		return physicsEngine;
	}
	
	public boolean isTestMode()
	{
		return testMode;
	}
	
	public boolean isLevelPrimitiveLayerClearDepthBuffer()
	{
		return levelPrimitiveLayerClearDepthBuffer;
	}
	
	public float getSoundTimeFilterThreshold()
	{
		return soundTimeFilterThreshold;
	}
	
	public float getHighQualityFps()
	{
		return highQualityFps;
	}
	
	public float getLowQualityFps()
	{
		return lowQualityFps;
	}
	
	public int getAutoQualitySwitchLowDelay()
	{
		return autoQualitySwitchLowDelay;
	}
	
	public int getAutoQualitySwitchHighDelay()
	{
		return autoQualitySwitchHighDelay;
	}
	
	public WorldDescriptor.CacheType getWorldDescriptorCacheType()
	{
		return worldDescriptorCacheType;
	}
	
	public MenuProvider.CacheType getMenuProviderCacheType()
	{
		return menuProviderCacheType;
	}

	public ScrollSettings getScrollSettings()
	{
		return scrollSettings;
	}

	public int getExceptionLogLimit()
	{
		return exceptionLogLimit;
	}

	public boolean isGenerateRmdx()
	{
		return generateRmdx;
	}

	public boolean isUseRmdx()
	{
		return useRmdx;
	}
	
	public int getLoadingUpdateMillis()
	{
		return loadingUpdateMillis;
	}
	
	public float getFixedPhysicsTimeStep()
	{
		return fixedPhysicsTimeStep;
	}
	
	public boolean isInvertObjV()
	{
		return invertObjV;
	}
	
	public FrameBufferHandler.SizeStrategyPreset getFboSizeStrategy()
	{
		return fboSizeStrategy;
	}
}
