/*
 * Loads every sound effect listed in SFX.json through its own asset manager and, once loading
 * completes, exposes each one as a GameSound keyed by its alias. The constructor only queues the
 * loads; the LoadingManager descriptor drives them and fills the map in its completion listener.
 * Filtered plays pass through a TimeFilter group, which calls play on a sound when it lets the
 * event through.
 */
package vax.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;
import com.solleza.beyondpool.audio.BpSfx;

import java.util.HashMap;
import java.util.Map;

import vax.app.VaxApp;
import vax.engine3d.LoadingManager;
import vax.state.StateUtils;
import vax.util.LoadCompletionListener;
import vax.util.TimeFilter;
import vax.util.TimeProvider;

public class SoundManager implements
        LoadingManager.Managable, Disposable {

    private static final String ASSET_NAME ="SFX";

    private final AssetManagerEx assetManager = new AssetManagerEx();

    /**
     * The threshold comes from the engine settings, and timing uses the system clock.
     */
    private final TimeFilter.Group<GameSound> timeFilter = new TimeFilter.Group<GameSound>(
            VaxApp.getEngineSettings().getSoundTimeFilterThreshold(),
            new TimeFilter.Event<GameSound>() {
                @Override
                public void event(GameSound gameSound) {
                    gameSound.play();
                }
            },
            TimeProvider.SYSTEM_TIME_PROVIDER);

    /**
     * Empty until loading completes, so before then getSound returns null and play by name throws
     * NullPointerException.
     */
    private final HashMap<String, GameSound> sfxSoundMap = new HashMap<String, GameSound>();

    private final HashMap<String,String> sfxNameMap;

    public SoundManager() {
        sfxNameMap =StateUtils.fromJSON(
                HashMap.class,
                Gdx.files.internal(VaxApp.getPathProvider().getSoundPath() +ASSET_NAME+".json"));

        String sfxPath = VaxApp.getPathProvider().getSoundPath();
        for (String s : sfxNameMap.values()) {
            // Only queued here; nothing loads until the asset manager is updated.
            assetManager.load(sfxPath + s, Sound.class);
        }
    }

    public TimeFilter.Group<GameSound> getTimeFilter() {
        return timeFilter;
    }

    public void playFiltered(GameSound gameSound) {
        timeFilter.doEvent(gameSound);
    }

    public GameSound getSound(String name) {
        return sfxSoundMap.get(name);
    }

    public void play(String soundName) {
        sfxSoundMap.get(soundName).play();
    }
    public void playFiltered(String soundName) {
        timeFilter.doEvent(sfxSoundMap.get(soundName));
    }

    public AssetManagerEx getAssetManager() {
        return assetManager;
    }

    @Override
    public LoadingManager.Descriptor createDescriptor() {
        final String sfxPath = VaxApp.getPathProvider().getSoundPath();
        return new LoadingManager.Descriptor(
                assetManager,
                ASSET_NAME,
                new LoadCompletionListener() {
                    @Override
                    public void onLoadComplete() {
                        for (Map.Entry<String, String> e : sfxNameMap.entrySet()) {
                            // Uses the same sound path and file name as the queued load, so the
                            // lookup finds the loaded asset.
                            GameSound gameSound = new GameSound(e.getKey(), assetManager.get(sfxPath + e.getValue(), Sound.class));
                            sfxSoundMap.put(e.getKey() ,
                                    gameSound
                            );
                        }

                        // Receives this manager only after the map is filled.
                        BpSfx.Thunder.play(SoundManager.this);
                    }
                },
                Color.ORANGE);
    }

    @Override
    public void dispose() {
        // Unloads every loaded sound, while the GameSound objects in the map keep their references
        // to them.
        assetManager.dispose();
    }
}
