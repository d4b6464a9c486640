/*
 * Plays one looping background track at a time, chosen by file path or by an alias from a JSON
 * map, and fades volumes through the shared TweenManager. playFile always records the requested
 * path, but builds a GameMusic only when the maximum volume is non-zero and music is enabled;
 * otherwise the path waits until a fade or setMaxVolume creates the track. Switching tracks fades
 * the old one to zero and disposes it, and only then starts the new one. The fade methods return
 * null when there is nothing to fade, so callers must check before chaining.
 */
package vax.audio;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

import vax.app.VaxApp;
import vax.state.StateUtils;
import vax.tween.GameMusicAccessor;

public class MusicManager {
    private GameMusic currentMusic;
    private String currentMusicPath;
    private String currentMusicAlias;
    /**
     * Maps each alias to a file name and is read once from Music.json in the music directory; full
     * paths are formed by prefixing the music path.
     */
    private final HashMap<String, String> musicNameMap;
    private static final String ASSET_NAME ="Music";

    /**
     * Zero after the no-argument constructor, which keeps playFile from creating tracks and makes
     * the public fades return null until setMaxVolume is called.
     */
    private float maxVolume;

    public MusicManager() {
        musicNameMap = StateUtils.fromJSON(
                HashMap.class,
                Gdx.files.internal(VaxApp.getPathProvider().getMusicPath()+ASSET_NAME+".json"));
    }
    public MusicManager(float maxVolume) {
        this();
        this.maxVolume = maxVolume;
    }


    /**
     * Tweens the current track to the given volume even when maxVolume is zero, first creating and
     * starting a silent looping track from the remembered path if none exists yet.
     */
    private Tween volumeTweenIgnoreZeroMax(final float volume) {
        if (currentMusic != null) {
            // ok
        }
        else if (currentMusicPath != null) {

            // happens when first switched music enabled
            if (volume == 0) {
                return null;
            }

            currentMusic = new GameMusic(currentMusicPath);
            currentMusic.setLooping(true);
            currentMusic.setVolume(0);
            currentMusic.play();
        }
        else {
            return null;
        }

        // Any fade already running on this track is killed first, so two tweens never drive its
        // volume at once.
        TweenManager tm = VaxApp.getTweenManager();
        tm.killTarget(currentMusic);

        return Tween.to(currentMusic, GameMusicAccessor.VOLUME, VaxApp.getEngineSettings().getFadeTime()).
                target(volume).start(tm);
    }

    /**
     * Refuses to fade while the maximum is zero, so a disabled manager never creates a track.
     */
    private Tween volumeTween(final float volume) {
        if (maxVolume == 0) {
            return null;
        }
        return volumeTweenIgnoreZeroMax(volume);
    }

    /**
     * Fades to the new maximum before storing it; this path skips the zero check, so raising the
     * maximum from zero can start the remembered track.
     */
    public void setMaxVolume(float maxVolume) {
        volumeTweenIgnoreZeroMax(maxVolume);
        this.maxVolume = maxVolume;
    }

    public Tween fadeTo(float volume_percent) {
        // For example, a maximum of 0.8 and a percentage of 0.5 fade to 0.4.
        return volumeTween(maxVolume*volume_percent);
    }

    public Tween fadeIn() {
        return volumeTween(maxVolume);
    }

    public Tween fadeOut() {
        return volumeTween(0);
    }

    /**
     * Stops the faded track only when the fade-out finishes, or at once when there is no fade.
     */
    public void fadeOutAndStop() {
        // Captured before fading, so the callback stops this track even if playFile replaces
        // currentMusic during the fade.
        final GameMusic fadedMusic = currentMusic;
        final Tween fadeOut = fadeOut();
        if (fadeOut == null) {
            stop();
            return;
        }
        fadeOut.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                fadedMusic.stop();
            }
        });
    }

    public Tween fade(boolean fadeIn) {
        return volumeTween(fadeIn ? maxVolume : 0);
    }

    /**
     * With the keys Game001, Game002 and Menu, the prefix Game gives 2.
     */
    public int countAliases(String prefix) {
        int counter = 0;
        for (String s : musicNameMap.keySet()) {
            if (s.startsWith(prefix)) {
                ++counter;
            }
        }

        return counter;
    }

    /**
     * Stops at once without a fade and disposes the track but keeps its path, so a later fade or
     * setMaxVolume can restart it.
     */
    public void stop() {
        if (currentMusic != null) {
            currentMusic.stop();
            currentMusic.dispose();
            currentMusic = null;
        }
    }

    public GameMusic getCurrentMusic() {
        return currentMusic;
    }

    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    public String getCurrentMusicAlias() {
        return currentMusicAlias;
    }

    public GameMusic playAlias(String alias) {

        String filename = musicNameMap.get(alias);
        if (filename == null) {
            throw new IllegalArgumentException("alias '"+alias+"' unknown");
        }

        GameMusic gm = playFile(VaxApp.getPathProvider().getMusicPath() +filename);
        // Set after playFile, because playFile clears the alias whenever it starts a new track.
        currentMusicAlias = alias;
        return gm;
    }

    public GameMusic playFile(String filename) {
        return playFile(filename, true);
    }

    public GameMusic playFile(final String filename, boolean fadeIn) {

        GameMusic newMusic = null;
        final GameMusic oldMusic;

        // Requesting the path already recorded returns the current track unchanged, which is null
        // if music was disabled when that path was requested.
        if (filename.equals(currentMusicPath)) {
            newMusic = currentMusic;
        }
        else {
            currentMusicPath = filename;

            if (maxVolume ==0 ||
                    !VaxApp.getUserSettings().musicEnabled.get()) {
                // music disabled: only the path is remembered
            }
            else {
                currentMusicAlias = null;
                newMusic = new GameMusic(currentMusicPath);


                // The new track becomes current at once, while the old one keeps playing until its
                // fade-out ends.
                oldMusic = currentMusic;
                currentMusic = newMusic;
                newMusic.setLooping(true);

                if (fadeIn) {
                    newMusic.setVolume(0);

                    final TweenManager tm = VaxApp.getTweenManager();
                    tm.killTarget(newMusic);

                    // Built but not started, so it starts only after the old track has faded out.
                    final Tween newMusicFadein = Tween.to(newMusic, GameMusicAccessor.VOLUME, VaxApp.getEngineSettings().getFadeTime()).
                            target(maxVolume);

                    if (oldMusic == null) {
                        newMusic.play();
                         newMusicFadein.start(tm);
                    } else {

                        tm.killTarget(oldMusic);

                        // newMusic is assigned twice, so the callback cannot capture it directly
                        // and uses this final copy.
                        final GameMusic mCopy = newMusic;
                        Tween.to(oldMusic, GameMusicAccessor.VOLUME, VaxApp.getEngineSettings().getFadeTime()).
                                target(0)
                                .setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int i, BaseTween<?> baseTween) {
                                        // The old track is stopped and disposed before the new one
                                        // plays, so the two tracks never sound together.
                                        oldMusic.stop();
                                        oldMusic.dispose();
                                        mCopy.play();
                                        newMusicFadein.start(tm);
                                    }
                                }).start(tm);
                    }
                }
                else { // fadeIn = false
                    // The new track starts at the maximum volume, without a fade.
                    newMusic.setVolume(maxVolume);
                    if (oldMusic == null) {
                        newMusic.play();
                    }
                    else {

                        final GameMusic mCopy = newMusic;

                        final TweenManager tm = VaxApp.getTweenManager();
                        // The old track fades out first; the new one, already at full volume,
                        // starts only when that fade completes.
                        tm.killTarget(oldMusic);
                        Tween.to(oldMusic, GameMusicAccessor.VOLUME, VaxApp.getEngineSettings().getFadeTime()).
                                target(0)
                                .setCallback(new TweenCallback() {
                                    @Override
                                    public void onEvent(int i, BaseTween<?> baseTween) {
                                        oldMusic.stop();
                                        oldMusic.dispose();

                                        mCopy.play();
                                    }
                                }).start(tm);
                    }
                }
            }
        }
        // Null when no track was created; in the crossfade cases the returned track is not yet
        // playing.
        return newMusic;
    }
}
