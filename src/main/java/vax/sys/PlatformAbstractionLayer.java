/*
 * Interface through which shared code reaches platform-specific services: logging, preferences and
 * user settings, app and UI actions such as message boxes and brightness, and sign-in, achievement
 * and saved-game snapshot calls. MainLogger obtains its PlatformLogger here during class
 * initialization.
 */
package vax.sys;

import com.badlogic.gdx.Preferences;
import com.solleza.beyondpool.state.UserSettings;

public interface PlatformAbstractionLayer {

    //// LOGGER

    // @formatter:off
    PlatformLogger getPlatformLogger();
    // @formatter:on

    //// PREFERENCES

    // @formatter:off
    UserSettings getUserSettings();
    Preferences getPreferences(final String name);
    // @formatter:on

    //// COMMON

    // @formatter:off
    String getLastLoggedUser();
    void restartApp();
    void showMsgBox(final String msg, final MsgBoxType type);
    void setBrightness(float alpha);
    String getPhoneName();
    String getBackendInfo();
    void showAdvertisment();
    void showRateWindow();
    // @formatter:on
    //// BACKEND

    // @formatter:off
    void signIn();
    void signOut();
    boolean isSigned();
    String getGoogleAccountName();
    void getAchievementsUI();
    void getSavedGamesUI();
    String loadSnapshot();
    void writeSnapshot(final String saveData);
    void writeSnapshotBlock(final String saveData);
    // @formatter:on

    enum MsgBoxType {
        ERROR,
        INFO,
        WARNING,
        QUESTION,
        PLAIN
    }
}
