/*
 * Static front for one shared MusicManager that also chains random level tracks one after another.
 * init must run before any other method, because every method delegates to the manager it creates.
 * Level track aliases are the prefix Game plus a padded number from 1 to the count of such aliases
 * found at init.
 */
package vax.audio;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;

import vax.sys.MainLogger;
import vax.util.StringUtils;

public class MusicManagerSingleton {
    public static void init(float maxVolume) {
        defaultMusicManager = new MusicManager(maxVolume);
        gameMusicCount = defaultMusicManager.countAliases(ALIAS_LEVEL_TRACK_PREFIX);
    }
    public static void setMaxVolume(float maxVolume) {
        defaultMusicManager.setMaxVolume(maxVolume);
    }

    private static int gameMusicCount;
    private static MusicManager defaultMusicManager;

    public static final String ALIAS_LEVEL_TRACK_PREFIX = "Game";
    public static final String ALIAS_MENU = "Menu";
    public static final String ALIAS_GAME_LOADING = "Loading";


    private MusicManagerSingleton() {
        // Blocks instantiation, including through reflection.
        throw new UnsupportedOperationException();
    }

    public static String getRandomLevelTrackAlias() {
        // MathUtils.random(1, n) includes both ends, so with three level tracks the number is 1, 2
        // or 3, padded to width 3.
        return ALIAS_LEVEL_TRACK_PREFIX +
                StringUtils.toStringPadded(MathUtils.random(1, gameMusicCount), 3);
    }
    public static GameMusic playRandomLevelTrack() {
        return playRandomLevelTrack(getRandomLevelTrackAlias());
    }

    /**
     * The alias is final so the completion listener can compare the next pick against it.
     */
    private static GameMusic playRandomLevelTrack(final String alias) {

        GameMusic randomTrack = playAlias(alias);

        if (randomTrack == null) {
            // playAlias yields null when no track was created, for example while music is
            // disabled, which leaves nothing to chain.
            return null;
        }

        // Looping is off so that completion fires and chains to another track; a single level
        // track loops instead, as there is no other track to chain to.
        randomTrack.setLooping(gameMusicCount < 2);
        randomTrack.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {

                // pick a different track than the one that just finished
                String newAlias;
                // Picks again until the alias differs; completion fires only when there are at
                // least two level tracks, so this loop ends.
                do {
                    newAlias = getRandomLevelTrackAlias();
                }
                while (newAlias.equals(alias));

                // Each new track gets its own listener through this call, so the chain continues
                // for as long as tracks complete.
                playRandomLevelTrack(newAlias);
            }
        });
        return randomTrack;
    }



    public static Tween fadeTo(float volume_percent) {
        return defaultMusicManager.fadeTo(volume_percent);
    }

    public static Tween fade(boolean fadeIn) {
        return defaultMusicManager.fade(fadeIn);
    }

    public static Tween fadeIn() {
        return defaultMusicManager.fadeIn();
    }

    public static Tween fadeOut() {
        return defaultMusicManager.fadeOut();
    }

    /**
     * Throws IllegalArgumentException for an alias that is absent from Music.json.
     */
    public static GameMusic playAlias(String alias) {

        MainLogger.info("Music (alias): ", alias);
        return defaultMusicManager.playAlias(alias);
    }

    public static GameMusic playFile(String filename) {

        MainLogger.info("Music: ", filename);
        return defaultMusicManager.playFile(filename);
    }

    public static void stop() {
        defaultMusicManager.stop();
    }

    public static GameMusic getCurrentMusic() {
        return defaultMusicManager.getCurrentMusic();
    }

    public static String getCurrentMusicPath() {
        return defaultMusicManager.getCurrentMusicPath();
    }

    public static String getCurrentMusicAlias() {
        return defaultMusicManager.getCurrentMusicAlias();
    }
}
