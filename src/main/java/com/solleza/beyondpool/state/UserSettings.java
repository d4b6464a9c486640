/*
 * Keeps the player's options as observable properties and stores them as one JSON string under a
 * single key in a libGDX Preferences file. load() reads and parses that string, or falls back to
 * the field defaults when the data is missing or cannot be parsed. It then calls init(), which
 * attaches set actions that push changes out to music, sound, brightness, texture quality, physics
 * speed and name cheats. Every change to a UserSetting ends in handleAutosave on the application's
 * settings instance, which saves when autosaveSettings is on. getProperty works only after init
 * has built the name map.
 */
package com.solleza.beyondpool.state;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;
import com.solleza.beyondpool.game.Cheats;

import java.util.HashMap;

import vax.app.VaxApp;
import vax.audio.MusicManagerSingleton;
import vax.engine3d.TextureQuality;
import vax.gui.menu.MenuManager;
import vax.state.ExtendedProperty;
import vax.state.Property;
import vax.state.StateUtils;
import vax.sys.MainLogger;

public class UserSettings {
	/**
	 * Filled in by init, not by the stored JSON; save() uses it as the Preferences file name, so
	 * it must be set before any save.
	 */
	private transient String preferencesFilename;

	public final UserSetting<Boolean> soundEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> autosaveSettings = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> autoQuality = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> tracesEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> extendedAiming = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> reverseImpulseDirection = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> doubleAimLine = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> vibrationEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> cameraRotationEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> desktopResizeEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> autoResetCamera = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> lastSoundEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> lastMusicEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> muteAudio = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> dynamicShadowsEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> fpsLimitEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> musicEnabled = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> autoBrightness = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> highQuality = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> easyMode = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> useDefaultGameSpeed = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> useDefaultExponentialForceFactor = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> quickLevelEnd = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> cameraSlideIn = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> cameraSlideOut = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> alwaysAddStaticShadows = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> forceStaticLevelPreview = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> disableSlidesOnReload = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> useComplexHighlight = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> autoLogin = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> isLogin = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> wasLoaded = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> firstLogin = new UserSetting<Boolean>(true);
	public final UserSetting<Boolean> firstLevelPackUnlocked = new UserSetting<Boolean>(false);

	public final UserSetting<Boolean> unimplementedSettingBoolean = new UserSetting<Boolean>(false);

	public final UserSetting<Boolean> rateWasClickedYes = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> rateWasClickedLater = new UserSetting<Boolean>(false);
	public final UserSetting<Boolean> showRateMenuOnActivation = new UserSetting<Boolean>(false);

	public final UserSetting<Integer> brightness = new UserSetting<Integer>(4);
	public final UserSetting<Integer> volumeSound = new UserSetting<Integer>(4);
	public final UserSetting<Integer> volumeMusic = new UserSetting<Integer>(4);
	public final UserSetting<Integer> exponentialForceFactor = new UserSetting<Integer>(2);
	public final UserSetting<Integer> gameSpeed = new UserSetting<Integer>(5);
	/**
	 * The default 8 matches the value highQuality writes when it is switched on.
	 */
	public final UserSetting<Integer> textureQualityInt = new UserSetting<Integer>(8);
	public final UserSetting<Integer> antialiasingSamples = new UserSetting<Integer>(0);
	public final UserSetting<Integer> desktopHeight = new UserSetting<Integer>(-1);
	public final UserSetting<Integer> desktopWidth = new UserSetting<Integer>(-1);

	public final UserSetting<Integer> unimplementedSettingInteger = new UserSetting<Integer>(0);

	public final UserSetting<String> playerName = new UserSetting<String>("Enter Your Name");
	public final UserSetting<String> snapshotId = new UserSetting<String>("empty");
	public final UserSetting<String> lastLoggedAccountName = new UserSetting<String>("default");

	/**
	 * Built by init from this object's UserSetting fields; getProperty reads it, so it is usable
	 * only after init.
	 */
	private transient HashMap<String, UserSetting<?>> settingsNameMap;

	private static final String USER_SETTINGS_KEY = "user_settings";

// factory
	public static UserSettings load() {
		// toString builds the same file name the same way, so the two must be kept in step.
		String preferencesFilename = VaxApp.getAppName() + "_user_settings";
		UserSettings userSettings = null;
		boolean broken = false;
		try {
			// A SerializationException or GdxRuntimeException is logged and marks the data as
			// broken; a null result without an exception is reported as no data.
			userSettings = StateUtils.fromJSON(UserSettings.class, VaxApp.getPreferences(preferencesFilename).getString(USER_SETTINGS_KEY));
		}
		catch (SerializationException ex) {
			MainLogger.warning(ex);
			broken = true;
		}
		catch (GdxRuntimeException ex) {
			MainLogger.warning(ex);
			broken = true;
		}

		// Both cases use a fresh instance, which carries the defaults from the field initializers.
		if (userSettings == null) { // no data or data broken
			MainLogger.warning(broken ? "data invalid" : "no data found", " - using default values");
			userSettings = new UserSettings();
		}

		// Runs for both loaded and default instances, so the set actions and the name map exist
		// either way.
		userSettings.init(preferencesFilename);
		return userSettings;
	}

// initializing
	private void init(String preferencesFilename) {
		this.preferencesFilename = preferencesFilename;

		// Switching music on passes straight through to the post action, which fades the music in.
		// Switching it off stores false with setPurely, starts a fade-out and returns false. The
		// autosave and the stop then happen in the tween callback once the fade has finished.
		musicEnabled.setSetActions(
				new ExtendedProperty.PreSetAction<Boolean>() {
					@Override
					public boolean preSetAction(Boolean value) {
						boolean shouldPass = false;
						if (value) {
							shouldPass = true;
						}
						else {
							musicEnabled.setPurely(false); // ask for fade out, but avoid handleAutosave for now
							MusicManagerSingleton.fadeOut().setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									handleAutosave(); // call autosave here
									MusicManagerSingleton.stop();
								}
							});
						}
						return shouldPass;
					}
				},
				new ExtendedProperty.PostSetAction<Boolean>() {
					@Override
					public void postSetAction(Boolean value) {
						if (value)
							MusicManagerSingleton.fadeIn();

						// setPurely keeps muteAudio's own action, which toggles both channels,
						// from running here. Example: music switched off while sound is already
						// off gives true.
						muteAudio.setPurely(!value && !soundEnabled.get());
					}
				});

		soundEnabled.setPostSetAction(new ExtendedProperty.PostSetAction<Boolean>() {
			@Override
			public void postSetAction(Boolean value) {
				muteAudio.setPurely(!value && !musicEnabled.get());
			}
		});

		autoBrightness.setPostSetAction(new ExtendedProperty.PostSetAction<Boolean>() {
			@Override
			public void postSetAction(Boolean value) {
				applyBrightness();
			}
		});

		// The menu and world asset providers get the new quality only when a menu manager or a
		// current world exists.
		textureQualityInt.setPostSetAction(new ExtendedProperty.PostSetAction<Integer>() {
			@Override
			public void postSetAction(Integer value) {
				TextureQuality tq = TextureQuality.fromInt(value);

				MenuManager mm = VaxApp.getMenuManager();
				if (mm != null)
					VaxApp.getMenuAssetProvider().setTextureQuality(tq);

				WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
				if (wd != null)
					wd.getMtlAssetProvider().setTextureQuality(tq);
			}
		});

		// This cascades through other settings: true turns dynamic shadows on and sets texture
		// quality 8; false turns shadows off and sets quality 1. Each set runs that setting's own
		// post action.
		highQuality.setPostSetAction(new ExtendedProperty.PostSetAction<Boolean>() {
			@Override
			public void postSetAction(Boolean value) {
				dynamicShadowsEnabled.set(value);

				int quality = value ? 8 : 1;
				textureQualityInt.set(quality);
			}
		});

		brightness.setPostSetAction(new ExtendedProperty.PostSetAction<Integer>() {
			@Override
			public void postSetAction(Integer value) {applyBrightness();}
		});

		volumeMusic.setPostSetAction(new ExtendedProperty.PostSetAction<Integer>() {
			@Override
			public void postSetAction(Integer value) {applyVolumeMusic();}
		});

		gameSpeed.setPostSetAction(new ExtendedProperty.PostSetAction<Integer>() {
			@Override
			public void postSetAction(Integer value) {applyGameSpeed();}
		});

		playerName.setPostSetAction(new ExtendedProperty.PostSetAction<String>() {
			@Override
			public void postSetAction(String value) {
				Cheats.checkNameCheats(value);
			}
		});

		// Muting first remembers the current music and sound flags, then turns both off. Unmuting
		// restores the remembered flags. Example: music on and sound off, mute, unmute gives music
		// on and sound off again. If both remembered flags were off, both channels are turned on
		// instead.
		muteAudio.setPostSetAction(new ExtendedProperty.PostSetAction<Boolean>() {
			@Override
			public void postSetAction(Boolean value) {
				if (value) {
					lastMusicEnabled.set(musicEnabled);
					lastSoundEnabled.set(soundEnabled);
					musicEnabled.set(false);
					soundEnabled.set(false);
				}
				else {
					boolean music = lastMusicEnabled.get();
					boolean sound = lastSoundEnabled.get();

					if (!music && !sound) {
						// both were off before muting, so unmuting turns both on
						lastMusicEnabled.setPurely(true);
						lastSoundEnabled.setPurely(true);
						musicEnabled.set(true);
						soundEnabled.set(true);
					}
					else {
						musicEnabled.set(music);
						soundEnabled.set(sound);
					}
				}

				// The music and sound sets above run post actions that rewrite muteAudio with
				// setPurely, so the requested value is set again here as the final state.
				muteAudio.setPurely(value);
			}
		});

		// Brings a loaded state with both channels off into line, so it starts out muted.
		if (!musicEnabled.get() && !soundEnabled.get())
			muteAudio.setPurely(true);

		settingsNameMap = Property.createPropertyMap(this, UserSetting.class); // create name map
	}

	/**
	 * The cast is unchecked, so the caller picks T. A wrong T fails later where the value is used,
	 * and an unknown name returns null.
	 */
	public <T> Property<T> getProperty(String name) {
		return (Property<T>) settingsNameMap.get(name);
	}

	@Override
	public String toString() {
		String preferencesFilename = VaxApp.getAppName() + "_user_settings";
		return VaxApp.getPreferences(preferencesFilename).getString(USER_SETTINGS_KEY);
	}

	public String getPreferencesFilename() {
		return preferencesFilename;
	}

	public float calcActualVolumeMusic() {
		// Example: the default volume 4 gives 0.5.
		return volumeMusic.get() / (float) 8;
	}

	public float calcActualBrightness() {
		// When autoBrightness is on, -1 is passed to the platform layer as is; otherwise the
		// default brightness 4 gives 0.5.
		return autoBrightness.get() ? -1 : (brightness.get() / (float) 8);
	}

	public float calcActualGameSpeed() {
		// When useDefaultGameSpeed is on the factor is fixed at 2; otherwise the default gameSpeed
		// 5 gives 2.5.
		return useDefaultGameSpeed.get() ? 2 : gameSpeed.get() / (float) 2;
	}

	public void applyBrightness() {
		VaxApp.getPlatformAbstractionLayer().setBrightness(calcActualBrightness());
	}
	
	public void applyGameSpeed() {
		VaxApp.getPhysicsHandler().setSpeedFactor(calcActualGameSpeed());
	}
	
	public void applyVolumeMusic() {
		MusicManagerSingleton.setMaxVolume(calcActualVolumeMusic());		
	}

	public TextureQuality getTextureQuality() {
		return TextureQuality.fromInt(textureQualityInt.get());
	}

	/**
	 * Private, but still callable from the nested UserSetting class, which reaches it through
	 * VaxApp.getUserSettings().
	 */
	private void handleAutosave() {
		if (autosaveSettings.get())
			save();
	}

	/**
	 * Writes the whole object as JSON under one key and flushes it, so each save replaces the
	 * earlier stored string.
	 */
	public void save() {
		Preferences prefs = VaxApp.getPreferences(preferencesFilename);
		prefs.putString(USER_SETTINGS_KEY, StateUtils.toJSON(this));
		prefs.flush();
		MainLogger.info("UserSettings saved to " + preferencesFilename);
	}


// aux
	public static class UserSetting<T> extends ExtendedProperty<T> {
		/**
		 * Both constructors call initHook, which does nothing here and is left for subclasses to
		 * override.
		 */
		public UserSetting() {
			initHook();
		}
		private UserSetting(T value) {
			super(value);
			initHook();
		}
		protected void initHook() {}
		@Override
		protected void postSetHook() {
			// The static nested class holds no reference to its owner, so it goes through the
			// application's current settings instance, and that instance must already exist when
			// any setting is set.
			VaxApp.getUserSettings().handleAutosave();
		}
	}
}
