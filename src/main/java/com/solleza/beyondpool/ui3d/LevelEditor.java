/*
 * Turns a playable Level3D into a level editor. Static factories build generators that create
 * editors from a model, a file or a level number. A nested camera controller maps keys to the
 * physics speed, the paint colour, hints, level switching and test loads. A gesture listener
 * creates, deletes or drags balls and stars on right-click with held keys, and switches levels on
 * a fling. The overrides of win and lose keep the level loaded, and prepareToRender refills a
 * status overlay every frame.
 */
package com.solleza.beyondpool.ui3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.TableEx;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.game.WorldManager;

import java.util.Iterator;

import vax.app.VaxApp;
import vax.engine3d.GameLevelGenerator;
import vax.engine3d.ManagedModel;
import vax.gui.SysLabel;
import vax.input.CameraGestureListenerEx;
import vax.input.CameraInputControllerEx;
import vax.input.GameCameraInputController;
import vax.misc.MockAssetLoader;
import vax.sys.MainLogger;
import vax.util.NumpadColorPalette;

/**
 * Level editor
 */
public class LevelEditor extends Level3D {
	
	/**
	 * The T key loads this internal file as an editor level when it exists, and otherwise falls
	 * back to level 1.
	 */
	public static FileHandle getTestObjFileHandle() {
		return Gdx.files.internal("test.obj");
	}
	
	
    //
    // generator factory methods
    //
    
    public static GameLevelGenerator<Level3D> createGenerator(final Model modelLevel) {
		// The generator captures modelLevel, so each generate() call builds a new editor from the
		// same model.
		return new GameLevelGenerator<Level3D>() {
            @Override
            public LevelEditor generate() {
                return new LevelEditor(modelLevel);
            }
        };
	}
    
    public static GameLevelGenerator<Level3D> createEditorGenerator(final FileHandle levelFileHandle) {
        return new GameLevelGenerator<Level3D>() {
            @Override
            public LevelEditor generate() {
                return new LevelEditor(levelFileHandle);
            }
        };
    }

    /**
     * Returns null instead of a generator for a null number; every caller in this class passes a
     * boxed int.
     */
    public static GameLevelGenerator<Level3D> createEditorGenerator(final Integer levelNr) {
        return levelNr == null ? null : new GameLevelGenerator<Level3D>() {
            @Override
            public LevelEditor generate() {
                return new LevelEditor(levelNr);
            }
        };
    }
    
    //
    // fields
    //
    
    protected static final float DEFAULT_STAR_RADIUS = 6.0f;

    /**
     * Colour given to balls created with B plus right-click; the numpad keys set it from the
     * palette, and it starts as opaque black.
     */
    protected final Color activeColor = new Color(0.0f, 0.0f, 0.0f, 1.0f);
    
    protected final TableEx infoTable = new TableEx();
    protected final WidgetGroup infoGroup = new WidgetGroup();
    protected final SysLabel infoText = new SysLabel(Color.RED);
    protected final SysLabel infoTextShadow = new SysLabel(Color.BLACK);
    /**
     * Toggled by I; when false, prepareToRender still empties the label and redoes its layout.
     */
    protected boolean displayInfoText = true;
    /**
     * Field initializers run in declaration order after the superclass constructor returns, so the
     * labels, group and table above must stay declared before this field.
     */
    protected final Cell<WidgetGroup> infoTableCell = initOverlay();

    /**
     * Set by ctrl plus right-click on a star or ball, moved by pan and cleared by panStop.
     */
    protected ManagedModel grabbedObject;
    /**
     * Toggled by H and ORed into isPlayerActionHinted.
     */
    protected boolean forceHint;
    
    //
    // constructors
    //
    
    protected LevelEditor(final int levelNr) {
        super(levelNr);
    }
    
    protected LevelEditor(final FileHandle levelFileHandle) {
        super(levelFileHandle);
    }		
    
    public LevelEditor(final Model modelLevel) {
        super(modelLevel);
    }
        
    //
    // internal methods
    //

    private Cell<WidgetGroup> initOverlay() {
        // The black shadow is offset by (1, -1) and added before the red text, so it is drawn
        // underneath it.
        infoTextShadow.setPosition(1, -1);
        infoGroup.addActor(infoTextShadow);
        infoGroup.addActor(infoText);
        infoTable.setFillParent(true);
        // The table goes on the app-wide overlay stage, and dispose must remove it from there.
        VaxApp.getOverlayStageEx().addActor(infoTable);
        // Returns the bottom cell so prepareToRender can adjust its padding.
        return infoTable.bottom().add(infoGroup);
    }
    
    /**
     * With A = ln(max)/ln(1.8) and C = 5^-A, digit key n gives speed C·n^A, so key 5 always gives
     * 1 and key 9 gives 1.8^A = max; e.g. max 1.8 gives A = 1 and C = 0.2, so key 3 gives 0.6.
     */
    protected void setMaxSpeedFactor(float maxSpeedFactor) {
        this.maxSpeedFactor = maxSpeedFactor;
        this.speedFactorA = (float) (Math.log(maxSpeedFactor) / Math.log(1.8));
        this.speedFactorC = (float) Math.pow(5, - speedFactorA);        
    }

    protected float getMaxSpeedFactor() {
        return maxSpeedFactor;
    }
    
    
    //
    // overridden vax methods
    //
    
    @Override
    protected GameCameraInputController createCameraInputController() {
        // Routes keys and pointer gestures to the editor's own controller and listener below.
        return new LevelEditorCameraInputController();
    }
    
    @Override
    protected LevelGestureListener createLevelGestureListener(CameraInputControllerEx cameraInputControllerEx) {
        return new LevelEditorGestureListener(cameraInputControllerEx);
    }
    
    @Override
    protected void win(GameLevelGenerator<Level3D> newLevelGenerator) {
        // Ignores the given generator: the cue ball is put back resting at the start and
        // reactivated, so the level stays loaded.
        setBallResting(startPos);
        cueBall.active = true;
    }
    
    @Override
    protected void lose() {
        // Adds 7 to BALLS_LEFT instead of delegating to the superclass.
        scoreStats.addToValue(ScoreStats.Key.BALLS_LEFT, 7);
    }    
    
    @Override
    protected void onCueBallImpulse(Vector3 impulse) {
        // Cleared before delegating, so the superclass sees false on every shot.
        ballUsedAlready = false;
        super.onCueBallImpulse(impulse);
    }
    
    @Override
    public boolean isPlayerActionHinted() {
        return forceHint || super.isPlayerActionHinted();
    }

    private void changeEditorLevel(int levelNr) {
		// Physics is stopped before the switch is scheduled; VaxApp builds the new editor later
		// from the generator.
		terminatePhysics();
		VaxApp.scheduleLevelChange(LevelEditor.createEditorGenerator(Integer.valueOf(levelNr)));
    }
    
    /**
     * Left ctrl takes precedence over shift. Ctrl steps to the previous world, wrapping from 0 to
     * getWorldMax(); shift steps to the previous level pack, wrapping to getLevelpackMax(). Both
     * restart at level 1, and with neither key the level number steps back with looping.
     */
    private void editorPrev(boolean ctrl, boolean shift) {
		if (ctrl) {
			int newWorldNr = worldDescriptor.getWorldNr() - 1;
			WorldManager worldManager = VaxApp.getWorldManager();
			if (newWorldNr < 0) {
				newWorldNr = VaxApp.getEngineSettings().getWorldMax();
			}
			worldManager.setCurrentWorld(newWorldNr);
			changeEditorLevel(1);
		} else if (shift) {
			int newLevelpackNr = worldDescriptor.getLevelpackNr() - 1;
			worldDescriptor.setLevelpackNr(newLevelpackNr >= 0 ? newLevelpackNr : worldDescriptor.getLevelpackMax());
			changeEditorLevel(1);
		} else {
			changeEditorLevel(prevLevelNrLooped());
		}
    }
    
    /**
     * Mirrors editorPrev: a world past getWorldMax() wraps to 0 and a level pack past
     * getLevelpackMax() wraps to 0.
     */
    private void editorNext(boolean ctrl, boolean shift) {
		if (ctrl) {
			int newWorldNr = worldDescriptor.getWorldNr() + 1;
			WorldManager worldManager = VaxApp.getWorldManager();
			if (newWorldNr > VaxApp.getEngineSettings().getWorldMax()) {
				newWorldNr = 0;
			}
			worldManager.setCurrentWorld(newWorldNr);
			changeEditorLevel(1);
		} else if (shift) {
			int newLevelpackNr = worldDescriptor.getLevelpackNr() + 1;
			worldDescriptor.setLevelpackNr(newLevelpackNr <= worldDescriptor.getLevelpackMax() ? newLevelpackNr : 0);
			changeEditorLevel(1);
		} else {
			changeEditorLevel(nextLevelNrLooped());
		}
    }
    
    //
    // Editor-specific cameraInputController
    //
    
    protected class LevelEditorCameraInputController extends LevelCameraInputController {

        protected LevelEditorCameraInputController() {
            super(new CameraGestureListenerEx());
        }
        
        @Override
        public boolean keyUp(int keycode) {
            MainLogger.verbose("keycode ", keycode);
            return super.keyUp(keycode);
        }
        
        @Override
        public boolean keyDown(int keycode) {
            MainLogger.verbose("keycode ", keycode);
            // Speed is C·(n)^A from setMaxSpeedFactor's coefficients; key 5 always yields 1, and
            // key 0 yields 0 whenever A is positive.
            if ((keycode >= Keys.NUM_0) && (keycode <= Keys.NUM_9)) {
                final float speedFactor = speedFactorC * (float)Math.pow(keycode - Keys.NUM_0, speedFactorA);
                VaxApp.getPhysicsHandler().setSpeedFactor(speedFactor);
            } else if ((keycode > Keys.NUMPAD_0) && (keycode <= Keys.NUMPAD_9)) {
                NumpadColorPalette.setToPaletteIndex(activeColor, keycode - Keys.NUMPAD_0);
            } else {
                switch (keycode) {
                
                case Keys.T: {
                    FileHandle fh = LevelEditor.getTestObjFileHandle();
                    VaxApp.scheduleLevelChange(fh.exists() ? LevelEditor.createEditorGenerator(fh)
                            : LevelEditor.createEditorGenerator(Integer.valueOf(1)));
                    break;
                }
                
                case Keys.NUMPAD_0:
                    NumpadColorPalette.setToPaletteIndex(activeColor,
                            NumpadColorPalette.isPaletteIndex(activeColor, 0) ? 10 : 0);
                    break;
                    
                case Keys.H:
                    forceHint = !forceHint;
                    break;
                    
                case Keys.I:
                    displayInfoText = !displayInfoText;
                    break;

                // Left bracket moves forward and right bracket moves back; held left ctrl switches
                // world and held left shift switches level pack.
                case Keys.LEFT_BRACKET:
                    editorNext(isKeyPressed(Keys.CONTROL_LEFT), isKeyPressed(Keys.SHIFT_LEFT));
                    break;
                case Keys.RIGHT_BRACKET:
                    editorPrev(isKeyPressed(Keys.CONTROL_LEFT), isKeyPressed(Keys.SHIFT_LEFT));
                    break;
                   
                case Keys.N:
                    // Calls Level3D's win directly, bypassing this class's override that only
                    // resets the cue ball, with a generator for the next looped level as an
                    // editor.
                    LevelEditor.super.win(createEditorGenerator(Integer.valueOf(nextLevelNrLooped())));
                    break;    
                    
                case Keys.L:
                    // Calls Level3D's lose directly instead of the override that adds balls.
                    LevelEditor.super.lose();
                    break;
                                  
                // Queues one MockAssetLoader, or four while left shift is held; here shift is read
                // through Gdx.input rather than the controller.
                case 254:
                    if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                        for (int k = 0; k < 4; ++k) {
                            VaxApp.addToLoadQueue(new MockAssetLoader());
                        }
                    } else {
                        VaxApp.addToLoadQueue(new MockAssetLoader());
                    }
                    break;

                default:
                    break;
                }
            }
            // Every key, handled above or not, is also passed to the superclass, and its result is
            // returned.
            return super.keyDown(keycode);
        }    

        @Override
        public boolean zoom(final float amount) {
            // Zoom goes through zoomInternal instead of the superclass zoom.
            return zoomInternal(amount);
        }
    }
    
    protected class LevelEditorGestureListener extends LevelGestureListener {

        protected LevelEditorGestureListener(CameraInputControllerEx cameraInputControllerEx) {
            super(cameraInputControllerEx);
        }
        
        private boolean isKeyPressed(final int key) {
            // Key state comes from the camera controller, not from Gdx.input.
            return cameraInputController.isKeyPressed(key);
        }
        
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // The first held key wins, tested in the order B, S, L, C, D, left ctrl, left alt; C
            // and alt do nothing. With none held, the cue ball rests at the click, or at startPos
            // with shift.
            if (button == Buttons.RIGHT) {
                if (isKeyPressed(Keys.B)) {
                    MainLogger.info("creating ball @ (", x, ",", y, ") color " + activeColor);
                    new ObjectBall(screenToWorldBall(x, y), activeColor);
                } else if (isKeyPressed(Keys.S)) {
                    MainLogger.info("creating star @ (", x, ",", y, ")");
                    new BonusStar(screenToWorldPlane(x, y), DEFAULT_STAR_RADIUS);
                } else if (isKeyPressed(Keys.L)) {
                    // Points the light along the clicked plane position; pan does the same while L
                    // is held.
                    VaxApp.getWorldEngine3D().setLightDirectionXZ(screenToWorldPlane(x, y));
                } else if (isKeyPressed(Keys.C)) {
                   // ignore
                } else if (isKeyPressed(Keys.D)) {
                    // Delete checks stars first, then balls. The first hit is disposed, removed
                    // through its iterator so the loop stays valid, and the event returns false
                    // without reaching super; a miss falls through to super.touchDown.
                    Vector3 stw = screenToWorldBall(x, y);
                    
                    Iterator<BonusStar> starIt = bonusStars.iterator();
                    while (starIt.hasNext()) {
                        BonusStar bs = starIt.next();
                        if (bs.containsPoint(stw)) {
                            MainLogger.debug("star removed");
                            modelManager.dispose(bs);
                            starIt.remove();
                            return false;
                        }
                    }

                    Iterator<ObjectBall> ballIt = objectBalls.iterator();
                    while (ballIt.hasNext()) {
                        ObjectBall ob = ballIt.next();
                        // A ball is hit when its squared distance is below the squared grab
                        // radius, which avoids a square root.
                        if (ob.getPosition().dst2(stw) < worldDescriptor.getGrabRadiusSq()) {
                            MainLogger.debug("ball removed");
                            modelManager.dispose(ob);
                            ballIt.remove();
                            return false;
                        }
                    }

                    
                } else if (isKeyPressed(Keys.CONTROL_LEFT)) {
                    final Vector3 stw = screenToWorldBall(x, y);
                    // Ctrl plus shift moves the cue ball to the click at the ball start height.
                    if (isKeyPressed(Keys.SHIFT_LEFT)) {
                        stw.y = worldDescriptor.getBallStartY();
                        cueBall.setPosition(stw);
                    } else {
                        // Ctrl alone grabs the first star containing the point, otherwise the
                        // first ball within grab radius; the early return keeps super from
                        // handling the press.
                        Iterator<BonusStar> starIt = bonusStars.iterator();
                        while (starIt.hasNext()) {
                            BonusStar bs = starIt.next();
                            if (bs.containsPoint(stw)) {
                                MainLogger.debug("star grabbed");
                                grabbedObject = bs;
                                return false;
                            }
                        }
                        Iterator<ObjectBall> ballIt = objectBalls.iterator();
                        while (ballIt.hasNext()) {
                            ObjectBall ob = ballIt.next();
                            if (ob.getPosition().dst2(stw) < worldDescriptor.getGrabRadiusSq()) {
                                MainLogger.debug("ball grabbed");
                                grabbedObject = ob;
                                return false;
                            }
                        }
                    }
                    
                } else if (isKeyPressed(Keys.ALT_LEFT)) {
                   // ignore
                } else {
                    setBallResting(isKeyPressed(Keys.SHIFT_LEFT) ? startPos : screenToWorldBall(x, y));
                }
            }
            // Reached by other buttons and by right-clicks that did not return early.
            return super.touchDown(x, y, pointer, button);
        }
        
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // Runs even while an object is grabbed, so the light can follow the drag.
            if (isKeyPressed(Keys.L)) {
                VaxApp.getWorldEngine3D().setLightDirectionXZ(screenToWorldPlane(x, y));
            }
            boolean handled;
            // Balls are moved with screenToWorldBall and stars with screenToWorldPlane, matching
            // how each is created. A drag is consumed here, so super.pan and its camera motion are
            // skipped.
            if (grabbedObject != null) {
                if (grabbedObject instanceof ObjectBall) {
                    grabbedObject.setPosition(screenToWorldBall(x, y));
                } else if (grabbedObject instanceof BonusStar) {
                    grabbedObject.setPosition(screenToWorldPlane(x, y));
                }
                handled = true;
            } else {
                handled = super.pan(x, y, deltaX, deltaY);
            }
            return handled;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            // The grab is released before the superclass sees the end of the pan.
            grabbedObject = null;
            return super.panStop(x, y, pointer, button);
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            // Ctrl switches world; shift or a mostly vertical fling switches level pack; a
            // rightward fling goes back, anything else forward. Example: velocity (-50, 200) has
            // |vy| > |vx| and vx ≤ 0, so it moves to the next level pack.
            if (button == Buttons.LEFT) {
                final boolean switchWorld = isKeyPressed(Keys.CONTROL_LEFT);
                final boolean switchLevelPack = isKeyPressed(Keys.SHIFT_LEFT) || (Math.abs(velocityY) > Math.abs(velocityX));
                if (velocityX > 0) {
                    editorPrev(switchWorld, switchLevelPack);
                } else {
                    editorNext(switchWorld, switchLevelPack);
                }
            }
            return super.fling(velocityX, velocityY, button);
        }                
    }    
    
    @Override
    protected boolean areCheatKeysEnabled() {
        return true;
    }
    
    @Override
    public void prepareToRender() {
        super.prepareToRender();
        // Reuses the label's own builder, emptied every frame; the first line reads like "WSL:
        // 2^0^5" for world, level pack and level.
        com.badlogic.gdx.utils.StringBuilder sb = infoText.getText();
        sb.setLength(0);
        if (displayInfoText) {
            sb.append("WSL: ");
            sb.append(worldDescriptor.getWorldNr()).append("^").append(worldDescriptor.getLevelpackNr()).append("^").append(levelNumberDescriptor.getLevelNr());
            sb.append("\nFPS: ").append((int)VaxApp.getFPS());
            sb.append("\nTxQ: ").append(VaxApp.getUserSettings().textureQualityInt.get());
            sb.append("\n").append(scoreStats.toFormattedString());
        }
        // The text was edited in place, so layout is invalidated by hand; the shadow then copies
        // the same text.
        infoText.invalidateHierarchy();
        infoTextShadow.setText(sb);
        // The bottom padding follows the text height: half its preferred height minus 10.
        infoTableCell.padBottom(infoText.getPrefHeight() / 2 - 10);
    }
    
    @Override
    public void dispose() {
        // The table lives on the shared overlay stage, so it is removed there before the
        // superclass disposes the level.
        infoTable.remove();
        super.dispose();
    }    
}
