/*
 * Routes a menu actor's pointer-event string to a game action. handlePointerEvent splits the
 * string at its first colon into a type and a name, then branches on the type, calling the
 * GameActionsDispositor given at construction or VaxApp's settings, game state and platform layer.
 * A string with no colon is looked up in a map of custom listeners filled by the constructor. The
 * rate-prompt branches read and write shared user-settings flags, which decide the next menu
 * shown.
 */
package vax.gui.menu;

import com.solleza.beyondpool.gui.menu.ExitMenu;
import com.solleza.beyondpool.gui.menu.RateMenu;

import java.util.HashMap;

import vax.app.VaxApp;
import vax.sys.MainLogger;

public class PointerEventHandler {
    /**
     * Maps colon-free action keys to listeners; the constructor registers only "exit", so any
     * other untyped string goes unhandled.
     */
    final private HashMap<String, MenuActorListener> customActionMap = new HashMap<String, MenuActorListener>();

    final private GameActionsDispositor gameActionsDispositor;


    public PointerEventHandler(GameActionsDispositor gameActionsDispositor) {
        this.gameActionsDispositor = gameActionsDispositor;

        this.customActionMap.put("exit", new MenuActorListener() {
            @Override
            public void onPointerEvent(MenuActor menuActor) {
                VaxApp.exit();
            }
        });

    }


    /**
     * Returns false when the actor has no event string or no custom listener matches, and true for
     * every typed event that is handled; an unknown type, or an unknown name under "level", throws
     * UnsupportedOperationException instead.
     */
    public boolean handlePointerEvent(MenuActor menuActor) {
        final String pointerEventString = menuActor.getPointerEventString();
        if (pointerEventString == null) return false;
        // format is "type:name"; without a type the whole string is a custom action key
        final int split = pointerEventString.indexOf(':');
        final String eventName = pointerEventString.substring(split + 1);

        if (split != -1) {
            final String eventType = pointerEventString.substring(0, split);

            if (eventType.equals("achievements")) {
                String signInText = VaxApp.getI18nString("PlayMenu_Button_SignIn");
                final String profileButtonText = VaxApp.getGameState().currentTextProfileButton.get();

                // The achievements UI opens only when the profile button text differs from the
                // localized sign-in label; otherwise wasLoaded is cleared before the app restarts.
                if(!profileButtonText.equals(signInText)) {
                    VaxApp.getPlatformAbstractionLayer().getAchievementsUI();
                } else {
                    VaxApp.getUserSettings().wasLoaded.set(false);
                    VaxApp.getPlatformAbstractionLayer().restartApp();
                }

            } else if (eventType.equals("uri")) {
                if (eventName.equals("GooglePlayGamesRateUrl")) {
                    VaxApp.getUserSettings().rateWasClickedYes.set(true);

                    // A null pause state routes to ExitMenu, otherwise the level is paused; either
                    // way the rate window is shown afterwards.
                    if (VaxApp.getGameState().getIsPaused() == null)
                        gameActionsDispositor.changeCurrentMenu("ExitMenu", true);
                    else VaxApp.getGameState().pauseLevel(true);
                    VaxApp.getPlatformAbstractionLayer().showRateWindow();
                } else gameActionsDispositor.openURI(eventName);
            } else if (eventType.equals("levelpack")) {
                gameActionsDispositor.changeCurrentMenuToLevelpack(eventName);
            } else if (eventType.equals("menu")) {
                if (eventName.equals("ExitMenu")) {
                    // The flag is cleared right after RateMenu is chosen, so it shows once and
                    // later ExitMenu events go straight to ExitMenu.
                    if (VaxApp.getUserSettings().showRateMenuOnActivation.get())
                    {
                        VaxApp.changeCurrentMenu(RateMenu.class);
                        VaxApp.getUserSettings().showRateMenuOnActivation.set(false);
                    } else {
                        VaxApp.changeCurrentMenu(ExitMenu.class);
                    }
                } else {
                    gameActionsDispositor.changeCurrentMenu(eventName, true);
                }
            } else if (eventType.equals("menuLater")) {
                VaxApp.getUserSettings().rateWasClickedLater.set(true);
                if (VaxApp.getGameState().getIsPaused() == null)
                    gameActionsDispositor.changeCurrentMenu("ExitMenu", true);
                else gameActionsDispositor.changeCurrentMenu(eventName, true);
            } else if (eventType.equals("tab")) {
                // Tabs pass false where "menu" events pass true to the same call.
                this.gameActionsDispositor.changeCurrentMenu(eventName, false);
            } else if (eventType.equals("camera")) {
                // The event name is ignored; any "camera" event requests "cycle".
                this.gameActionsDispositor.setCameraMode("cycle");
            } else if (eventType.equals("level")) {
                if (eventName.equals("getNewBall")) {
                    gameActionsDispositor.getNewBall();
                } else if (eventName.equals("reload")) {
                    gameActionsDispositor.reloadLevel();
                } else if (eventName.equals("next")) {
                    gameActionsDispositor.nextLevel();
                } else if (eventName.equals("prev")) {
                    gameActionsDispositor.prevLevel();
                } else if (eventName.equals("pause")) {
                    gameActionsDispositor.pauseLevel();
                } else if (eventName.equals("unpause")) {
                    gameActionsDispositor.unpauseLevel();
                } else throw new UnsupportedOperationException("unknown event name '" + eventName + "' for type '" + eventType + "'");
            } else throw new UnsupportedOperationException("unknown event type '" + eventType + "'");

            return true;


        } else {
            MenuActorListener pointerListener = this.customActionMap.get(eventName);
            if (pointerListener == null) {
                MainLogger.log("unhandled action for MenuActor.id == '" + menuActor.getId() + "'");
                return false;
            }
            pointerListener.onPointerEvent(menuActor);

        }
        return true;
    }
}
