package vax.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

/**
 * Streams one music file given by its full internal path. Tween targets must be of this class
 * (GameMusicAccessor), so the libGDX Music is wrapped rather than used directly.
 */
public class GameMusic implements Music {
    private final Music music;

    public GameMusic(String path) {
        music = Gdx.audio.newMusic(Gdx.files.internal(path));
    }

    @Override
    public void play() {
        music.play();
    }

    @Override
    public void pause() {
        music.pause();
    }

    @Override
    public void stop() {
        music.stop();
    }

    @Override
    public boolean isPlaying() {
        return music.isPlaying();
    }

    @Override
    public void setLooping(boolean isLooping) {
        music.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        return music.isLooping();
    }

    /**
     * Absolute volume, 0 to 1; MusicManager applies the user's maximum itself.
     */
    @Override
    public void setVolume(float volume) {
        music.setVolume(volume);
    }

    @Override
    public float getVolume() {
        return music.getVolume();
    }

    @Override
    public void setPan(float pan, float volume) {
        music.setPan(pan, volume);
    }

    @Override
    public void setPosition(float position) {
        music.setPosition(position);
    }

    @Override
    public float getPosition() {
        return music.getPosition();
    }

    @Override
    public void dispose() {
        music.dispose();
    }

    /**
     * The listener receives the wrapped libGDX Music, not this object.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        music.setOnCompletionListener(listener);
    }
}
