/*
 * Holds a named libGDX Sound and plays it according to the current user settings.
 */
package vax.audio;

import com.badlogic.gdx.audio.Sound;
import com.solleza.beyondpool.state.UserSettings;

import vax.app.VaxApp;

public class GameSound  {
    protected Sound getSound() {
        return sound;
    }

    public Sound sound;

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    private final String name;

    public String getName() {
        return name;
    }
    public GameSound(String name, Sound sound) {
        this.name=name;
        this.sound = sound;
    }
    public GameSound(String name) {
        this.name=name;
    }

    public void play() {

        UserSettings us = VaxApp.getUserSettings();

        // Plays only when sound is enabled and the volume is non-zero; the stored volume is
        // divided by 8, so a setting of 4 plays at 0.5.
        if (us.soundEnabled.get() && us.volumeSound.get()!=0)
            sound.play(us.volumeSound.get()/8f);
    }
}
