/*
 * Shows the current levelpack as 3D level previews in a four-column grid and scrolls a tilted
 * camera over them. Activation rebuilds the preview models from score stats and unlock state,
 * hands them to the LevelPreview and sets the scroll range from the grid height. Each frame places
 * the camera from the scroll value, caches its inverse projection-view and draws the previews. A
 * tap the base menu ignores becomes a ray through that cached matrix, is mapped to a grid cell
 * and, if that level is unlocked and bought, schedules it.
 */
package com.solleza.beyondpool.gui.menu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.state.GameState;
import com.solleza.beyondpool.state.LevelNumberDescriptor;
import com.solleza.beyondpool.state.UserSettings;
import com.solleza.beyondpool.state.WorldDescriptor;
import com.solleza.beyondpool.ui3d.LevelPreview;
import com.solleza.beyondpool.ui3d.LevelPreviewModel;

import java.util.List;

import vax.app.VaxApp;
import vax.engine3d.CameraEx;
import vax.engine3d.SimpleEngine3D;
import vax.engine3d.TextureQuality;
import vax.engine3d.state.MtlAssetProvider;
import vax.gui.menu.Menu;
import vax.libgdx.GdxArrayList;
import vax.math.RangedValue;
import vax.math.VectorUtils;
import vax.sys.MainLogger;

public class LevelSelectMenu extends Menu {

    private static final float START_Y = 0.00f;
    private static final float STRIDE_X = 0.20f;
    private static final float STRIDE_Y = -0.30f;
    private static final float BASE_LEVEL_SCALE = 0.002f;
    /**
     * Half the width of four columns: 4 * 0.20 * 0.5 = 0.40, so a tap's x must lie within [-0.40,
     * 0.40].
     */
    private static final float X_RANGE = 4 * STRIDE_X * 0.5f;
    private static final int GRID_X = 4;

    /**
     * Inverse projection-view of the last drawn frame; touchUp builds its pick ray from it.
     */
    private final Matrix4 lastInvProjectionView = new Matrix4();
    private final Ray pickRay = new Ray(Vector3.Zero, Vector3.Zero);

    private float relativeIncrementZ = -0.15F;
    private float relativeIncrementY = 1.0f;
    private float relativeLookAtY = 1.2f;
    private float factorScrollingSpeed = 1.4f;
    private float lazyZoomZFactor = 6.0f;
    private int highestLevelUnlocked;
    /**
     * Value returned by levelPreview.start, used as the grid height in rows both for the scroll
     * range and for rejecting taps below the grid.
     */
    private float yLines;

    /**
     * Static, so all instances and getLevelPreviews share one list, cleared and refilled on each
     * activation.
     */
    private static final GdxArrayList<LevelPreviewModel> levelPreviewModels = new GdxArrayList<LevelPreviewModel>();
    private final LevelPreview levelPreview = new LevelPreview(BASE_LEVEL_SCALE, GRID_X, STRIDE_X, STRIDE_Y, START_Y, 0.0f);

    /**
     * Falls back to defaultValue when the setting is absent; a non-numeric value throws
     * ClassCastException.
     */
    private float getMenuSettingFloat(String floatSettingName, float defaultValue) {
        Number number = (Number) getMenuSetting(floatSettingName);
        return number != null ? number.floatValue() : defaultValue;
    }

    @Override
    public boolean onActivation() {
        levelPreview.purge();
        // Building the models here also sets highestLevelUnlocked, which the initial scroll value
        // below depends on.
        yLines = levelPreview.start(prepareLevelPreviewModels(), VaxApp.getCurrentWorldDescriptor().getModelTableLowpoly());
        handleLQ();
        
        // set scrolling axis
        RangedValue scroller = getScroller();
        scroller.setLockMinMax(false);
        // STRIDE_Y is negative, so lower rows have smaller y: yLines 5 with both factors 1.5 gives
        // min (5 + 1.5) * -0.3 = -1.95 and max -0.45. If min would exceed max, both bounds become
        // max.
        final float min = (yLines + getMenuSettingFloat("topOffsetFactor", 1.5F)) * STRIDE_Y;
        final float max = getMenuSettingFloat("bottomOffsetFactor", 1.5F) * STRIDE_Y;
        scroller.setMinMax(min > max ? max : min, max);
        // Integer division gives the row of the highest unlocked level: 6 / 4 + 1 = 2, so the
        // scroller starts at -0.6.
        scroller.setValue((highestLevelUnlocked / GRID_X + 1) * STRIDE_Y);
        scroller.setLockMinMax(true);

        setupDefaultScrollbarIfNeeded();
        setScrollActive(true);
        return true;
    }
    
    /**
     * When high quality is off or a static preview is forced, the previews switch to preview mode
     * built at highest texture quality, after which the provider gets the user's texture quality
     * back.
     */
    private void handleLQ() {
        final UserSettings us = VaxApp.getUserSettings();
        if(!us.highQuality.get().booleanValue() || us.forceStaticLevelPreview.get().booleanValue()) {
            final MtlAssetProvider mtlAP = VaxApp.getCurrentWorldDescriptor().getMtlAssetProvider();
            mtlAP.setTextureQuality(TextureQuality.HIGHEST);
            levelPreview.usePreviewMode(VaxApp.getMenuManager().getSimpleEngine3D());
            mtlAP.setTextureQuality(us.getTextureQuality());
        }
    }

    @Override
    public Tween fadeIn() {
        levelPreview.fadeIn();
        return super.fadeIn();
    }

    @Override
    public Tween fadeOut() {
        // The purge runs from the preview fade-out tween's callback, so it happens only when that
        // tween fires it.
        levelPreview.fadeOut().setCallback(new TweenCallback() {

            @Override
            public void onEvent(int type, BaseTween<?> source) {
                levelPreview.purge();
            }
        });
        return super.fadeOut();
    }

    @Override
    public boolean renderSceneScrolling(final SimpleEngine3D simpleEngine3D) {
        super.renderSceneScrolling(simpleEngine3D);
        // Checked every frame while not in preview mode, so a quality setting change applies while
        // the menu is open.
        if (!levelPreview.isInPreviewMode()) {
            handleLQ();
        }
        // position camera
        simpleEngine3D.setCameraMode(SimpleEngine3D.CameraMode.PERSPECTIVE);
        simpleEngine3D.begin();
        final CameraEx camera = simpleEngine3D.getCamera();
        // With scroll -0.6: y rises by -0.6 + 1.0 = 0.4, lazyScrolling is (-0.6 + 1.2) / 1.4 ≈
        // 0.43 and z moves by tableOffsetZ - 0.15 + 0.43 / 6 ≈ tableOffsetZ - 0.08. The look-at
        // point follows the scroll at 1/1.4 of its rate.
        camera.rotate(Vector3.X, getMenuSettingFloat("tableTilt", 30.0F));
        camera.position.y += getScroller().getValue() + relativeIncrementY;
        final float lazyScrolling = (getScroller().getValue() + relativeLookAtY) / factorScrollingSpeed;
        camera.position.z += getMenuSettingFloat("tableOffsetZ", 0.0F) + relativeIncrementZ + lazyScrolling / lazyZoomZFactor;
        camera.lookAt(0, lazyScrolling, 0);
        camera.update();
        lastInvProjectionView.set(camera.invProjectionView);
        // draw preview models
        levelPreview.renderWith(simpleEngine3D);
        simpleEngine3D.end();
        return true;
    }

    @Override
    public Class<? extends Menu> getPreviousMenu() {
        return PlaySingleMenu.class;
    }

    // actual level info
    private List<LevelPreviewModel> prepareLevelPreviewModels() {
        WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
        GameState gs = VaxApp.getGameState();
        final int lpSize = wd.getCurrentLevelpackSize();
        final LevelNumberDescriptor lnd = wd.getLevelpackLevelNumberDescriptor();
        // Capped by the levelpack size; used below for locking and for the initial scroll row.
        highestLevelUnlocked = gs.calcHighestLevelUnlockedCapped(lnd, lpSize);
        levelPreviewModels.clear();
        for (int i = 1, max = lpSize + 1; i < max; ++i) {
            // One descriptor is reused, set to each level number before its score lookup.
            lnd.setLevelNr(i);
            final ScoreStats ss = VaxApp.getGameState().getScoreStats(lnd);
            final int score;
            final boolean isStarred;
            if (ss == null) {
                score = 0;
                isStarred = false;
            } else {
                score = ss.getValue(ScoreStats.Key.SCORE);
                isStarred = ss.getValue(ScoreStats.Key.STARS) > 0;
            }

            // Every level in levelpacks 0 to 3 counts as bought; in all packs, levels above
            // highestLevelUnlocked are locked.
            if (wd.getLevelpackNr() == 0 || wd.getLevelpackNr() == 1 || wd.getLevelpackNr() == 2 || wd.getLevelpackNr() == 3) {
                levelPreviewModels.add(new LevelPreviewModel(wd.getLevel(i), i > highestLevelUnlocked, isStarred, score, true));
            } // other levelpacks: the first 4 levels count as bought
            else if (i <= 4) {
                levelPreviewModels.add(new LevelPreviewModel(wd.getLevel(i), i > highestLevelUnlocked, isStarred, score, true));
            } // the remaining levels of other levelpacks are not bought
            else {
                levelPreviewModels.add(new LevelPreviewModel(wd.getLevel(i), i > highestLevelUnlocked, isStarred, score, false));
            }
        }
        return levelPreviewModels;
    }

    public static GdxArrayList<LevelPreviewModel> getLevelPreviews() {
        return levelPreviewModels;
    }

    @Override
    protected MenuGestureDetector createMenuGestureDetector() {
        return new LevelSelectMenuInputProcessor();
    }

    protected class LevelSelectMenuInputProcessor extends MenuGestureDetector {

        protected LevelSelectMenuInputProcessor() {
            super();
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // Menu elements (the Back button, the bars over the previews) take the tap first.
            if (super.touchUp(screenX, screenY, pointer, button)) {
                return true;
            }
            // Casts the tap through the last drawn camera onto the z = 0 plane.
            VectorUtils.setToPickRay(pickRay, lastInvProjectionView, screenX, screenY);
            final Vector3 toWorld = VectorUtils.tempVector3.obtain();
            Intersector.intersectRayPlane(pickRay, VectorUtils.XY_PLANE, toWorld);
            if (Math.abs(toWorld.x) > X_RANGE) {
                VectorUtils.tempVector3.release(toWorld);
                return false;
            }
            // A world y of -0.5 gives -0.5 / -0.3 - 0.5 ≈ 1.17, row 1; a negative result lies
            // above the first row.
            float y = (toWorld.y - START_Y) / STRIDE_Y - 0.5F;  // -0.5 to offset the half upper line
            MainLogger.log(y);
            if (y < 0) {
                VectorUtils.tempVector3.release(toWorld);
                return false;
            }
            final int yLine = (int) y;
            if (yLine > yLines) {
                VectorUtils.tempVector3.release(toWorld);
                return false;
            }
            // The column is (x + 0.40) / 0.20 truncated: x 0.1 gives 2, so row 1 yields level 1 *
            // 4 + 2 + 1 = 7. Row and column are nonnegative here, so levelNr is at least 1.
            int levelNr = yLine * GRID_X + (int) ((toWorld.x + X_RANGE) / STRIDE_X) + 1;
            VectorUtils.tempVector3.release(toWorld);
            // The size check comes first so both list lookups stay in range; locked or unbought
            // levels ignore the tap.
            if (levelNr > VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize() || levelPreviewModels.get(levelNr - 1).isLocked() || !levelPreviewModels.get(levelNr - 1).isBought()) {
                return false;
            }
            MainLogger.info("levelNr = ", levelNr);
            VaxApp.getGameState().scheduleLevelChange(levelNr);
            return true;
        }
    }

    @Override
    public boolean isLevelDisposeNeeded() {
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        levelPreview.dispose();
    }

}
