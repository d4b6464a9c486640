/*
 * Describes one world: reads its settings from worldPath/World.json (built-in defaults if that
 * fails), computes derived sizes from them, and queues the world's models and material file for
 * loading on its own asset manager. The constructor only queues work; the loading manager uses
 * createDescriptor, whose completion listener calls init() to fetch the loaded models, build the
 * band rigid body and table instance, and measure the table. Model getters, getRigidBodyBands and
 * getTableDimensions hold their values only after init() has run. Level models are addressed
 * through the current levelpack path, and how many are loaded up front depends on the configured
 * CacheType.
 */
package com.solleza.beyondpool.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;
import com.solleza.beyondpool.audio.BpSfx;
import com.solleza.beyondpool.game.EventScoreMap;
import com.solleza.beyondpool.game.WorldType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import vax.app.VaxApp;
import vax.engine3d.CameraPositionSettings;
import vax.engine3d.CameraSettings;
import vax.engine3d.LightSettings;
import vax.engine3d.LoadingManager;
import vax.engine3d.ModelEx;
import vax.engine3d.TraceHandler;
import vax.engine3d.Transform;
import vax.engine3d.state.MtlAssetProvider;
import vax.engine3d.state.ObjLoader;
import vax.engine3d.state.RmdxLoader;
import vax.physics.PhysicsMaterialDescriptor;
import vax.physics.RigidBody;
import vax.physics.RigidBodyFactory;
import vax.state.StateUtils;
import vax.sys.MainLogger;
import vax.util.GfxUtils;
import vax.util.LoadCompletionListener;
import vax.util.StringUtils;

public class WorldDescriptor implements LoadingManager.Managable, Disposable {

    /**
     * Chooses how many level models are queued up front. The constructor accepts
     * LOAD_ALL_IMMEDIATELY (every level of every pack), POPULATE and LEVELPACK_POPULATE (no
     * levels), and throws IllegalArgumentException for the other two. On a levelpack change, only
     * LEVELPACK_POPULATE queues that pack's levels; otherwise getLevel loads each level on demand,
     * blocking.
     */
    public static enum CacheType {

        LOAD_ALL_IMMEDIATELY,
        @Deprecated
        LEVELPACK,
        LEVELPACK_POPULATE,
        POPULATE,
        @Deprecated
        NONE
    }

    /**
     * Inner (non-static) class so its descriptor can reach the enclosing world's assetManager and
     * worldName: the MTL load is tracked on the same asset manager as the models, labelled
     * "<worldName> MTL", with no completion listener.
     */
    private class WorldMtlAssetProvider extends MtlAssetProvider {

        private WorldMtlAssetProvider(String internalFileName) {
            super(internalFileName);
        }

        @Override
        public LoadingManager.Descriptor createDescriptor() {
            return new LoadingManager.Descriptor(assetManager, worldName + " MTL", null, Color.OLIVE);
        }
    }

    /**
     * Snapshot of values computed once from WorldPersistent in the constructor; later changes to
     * the persistent data are not reflected. With the defaults (ballRadius 3, factors 3/3/1/1,
     * attractorRadius 12.5, attractorStrength 0.015): diameter 6, ballStartY 18, grabRadius 18 (sq
     * 324), maxPanDistance 18 (sq 324), minDistance 3 (sq 9), attractorRadiusSq 156.25,
     * attractorStrengthFactor 0.000096.
     */
    private static class WorldDerived {

        /**
         * Names of physics material descriptors for which ObjNames.contains returns false, i.e.
         * materials the world's JSON declares in addition to the ObjNames ones.
         */
        private final HashSet<String> declaredExtendedMaterials = new HashSet<String>();
        private final float ballDiameter;
        private final float ballStartY;
        private final float grabRadius;
        private final float grabRadiusSq;
        private final float maxPanDistance;
        private final float maxPanDistanceSq;
        private final float minDistance;
        private final float minDistanceSq;
        private final float attractorRadiusSq;
        private final float attractorStrengthFactor;

        private WorldDerived(WorldPersistent persistent) {
            ballDiameter = 2f * persistent.ballRadius;
            ballStartY = persistent.ballStartYFactor * ballDiameter;
            grabRadius = persistent.grabRadiusFactor * ballDiameter;
            grabRadiusSq = grabRadius * grabRadius;
            maxPanDistance = persistent.maxPanDistanceFactor * grabRadius;
            maxPanDistanceSq = maxPanDistance * maxPanDistance;
            // minDistance scales the radius, while grabRadius and ballStartY scale the diameter.
            minDistance = persistent.minDistanceFactor * persistent.ballRadius;
            minDistanceSq = minDistance * minDistance;
            attractorRadiusSq = persistent.attractorRadius * persistent.attractorRadius;
            // With attractorRadius 0 this float division yields Infinity, or NaN if
            // attractorStrength is also 0, rather than throwing.
            attractorStrengthFactor = persistent.attractorStrength / attractorRadiusSq;

            for (PhysicsMaterialDescriptor pmd : persistent.physicsMaterialDescriptors.values()) {
                final String name = pmd.getName();
                if (!ObjNames.contains(name)) {
                    declaredExtendedMaterials.add(name);
                }
            }
        }
    }

    /**
     * Settings read from World.json by StateUtils.fromJSON through the public no-arg constructor,
     * which sets nothing beyond the three final maps. Full defaults come only from the private
     * Void constructor, used when reading fails. levelpackSize must have at least levelpackMax + 1
     * entries, since the constructor and setLevelpackNr index it by levelpack number.
     */
    public static class WorldPersistent {

        private boolean disablePan;
        private boolean disableRotate;
        private boolean disableZoom;
        private boolean gainBallOnStarCollected;
        private int levelpackMax;
        private boolean multipleShotsAllowed;
        private final HashMap<String, PhysicsMaterialDescriptor> physicsMaterialDescriptors = new HashMap<String, PhysicsMaterialDescriptor>();
        private final HashMap<String, String> materialNameToSoundNameMap = new HashMap<String, String>();
        private final EventScoreMap scoreMap = new EventScoreMap();
        private float ballRadius; // diameter derived
        private float ballMass;
        private float forceFactor;
        private float gravityFactor;
        private float ballStartYFactor;
        private float grabRadiusFactor;
        private float maxPanDistanceFactor;
        private float minDistanceFactor;
        private float aimLineWidth;
        private float baseFadeTime;
        private float shadowFactorOffset;
        private boolean starsResetOnNewBall;
        private Color ambientColor;
        private Color aimLineColorBegin;
        private Color aimLineColorEnd;
        private CameraSettings cameraSettings;
        private LightSettings lightSettings;
        /**
         * first entry corresponds to levelpack 0
         */
        private int[] levelpackSize;
        private int initialTrayBalls;
        /**
         * trace handler settings valid for this world. Retrieve with
         * {@link WorldDescriptor#getTraceHandlerSettings()} if possible.
         */
        private TraceHandler.Settings traceHandlerSettings;
        private CameraPositionSettings[] allCameraPositionSettings;
        private float easyModeScoreFactor;
        private float attractorRadius;
        private float attractorStrength;
        private float levelEndDelay;
        /**
         * Multiplier for calculating the final score tween time.
         */
        private float finalScoreTweenTimeFactor;

        public WorldPersistent() {

        }

        /**
         * The Void parameter only separates this defaults constructor from the public one; null is
         * the sole value it can take.
         */
        private WorldPersistent(Void createDefault) {
            assert createDefault == null;

            ballRadius = 3f;
            ballMass = 1f;
            forceFactor = 3f;
            gravityFactor = 10f;
            ballStartYFactor = 3f;
            grabRadiusFactor = 3f;
            maxPanDistanceFactor = 1f;
            minDistanceFactor = 1f;
            aimLineWidth = 0.5f;
            baseFadeTime = 1f;
            shadowFactorOffset = 0f;
            starsResetOnNewBall = true;
            // create physics material descriptors
            final String obstacleSN = BpSfx.ObstacleHit.toString();
            final String bandSN = BpSfx.BandHit.toString();
            // Ball and default obstacle share the obstacle-hit sound; the surface gets no sound
            // entry, so getSoundNameForPMD returns null for it.
            createPMD(ObjNames.BALL.getName(), obstacleSN, 0.95f, 0.3f, 0.01f);
            createPMD(ObjNames.SURFACE.getName(), null, 0.5f, 0.9f, 0.9f);
            createPMD(ObjNames.BAND.getName(), bandSN, 0.8f, 0.1f, 0.1f);
            createPMD(ObjNames.DEFAULT_OBSTACLE.getName(), obstacleSN, 0.8f, 0.1f, 0.1f);
            ambientColor = new Color(0.4f, 0.4f, 0.4f, 1f);
            aimLineColorBegin = new Color(0.9f, 0.9f, 0.9f, 0.5f);
            aimLineColorEnd = new Color(0.9f, 0.5f, 0.1f, 0.9f);
            cameraSettings = new CameraSettings(new Vector3(0f, 90f, 0f),
                    new Vector3(0f, -1f, 0f), new Vector3(0f, 0f, -1f), 0.1f,
                    1000f, 90f, 0, 0);
            lightSettings = new LightSettings(new Vector3(30, -40, -20),
                    new Color(1f, 1f, 1f, 1f));
            // One levelpack (levelpackMax stays 0) containing zero levels, so LOAD_ALL_IMMEDIATELY
            // queues no level models for a defaults world.
            levelpackSize = new int[]{0};
            initialTrayBalls = 3;
            traceHandlerSettings = new TraceHandler.Settings();
            // Empty, so incCurrentCameraNr always wraps straight back to -1 and only
            // cameraSettings is used.
            allCameraPositionSettings = new CameraPositionSettings[]{};
            scoreMap.put(EventScoreMap.Event.CueBallInHole, 100f);
            scoreMap.put(EventScoreMap.Event.ObjectBallInHole, 50f);
            scoreMap.put(EventScoreMap.Event.StarCollected, 200f);
            scoreMap.put(EventScoreMap.Event.BallRemaining, 50f);
            scoreMap.put(EventScoreMap.Event.Custom, 1f);
            easyModeScoreFactor = 0.5f;
            attractorRadius = 12.5f;
            attractorStrength = 0.015f;
            levelEndDelay = 0f;
            finalScoreTweenTimeFactor = 8f;
        }

        /**
         * soundName is keyed by the descriptor name; null skips the sound entry. Reusing a name
         * replaces both earlier entries.
         */
        private void createPMD(String name,
                String soundName,
                float restitution,
                float friction,
                float rollingFriction) {
            physicsMaterialDescriptors.put(name, new PhysicsMaterialDescriptor(name, restitution, friction, rollingFriction));
            if (soundName != null) {
                materialNameToSoundNameMap.put(name, soundName);
            }
        }
    }

    /**
     * Widths passed to StringUtils.toStringPadded when building levelpack folders, level file
     * names and world names.
     */
    private static final int LEVEL_PACK_DIGIT_COUNT = 2;
    private static final int LEVEL_NAME_DIGIT_COUNT = 3;
    private static final int WORLD_NAME_DIGIT_COUNT = 2;
    private static final String MODEL_TABLE_FILENAME = "Table.obj";
    private static final String MODEL_TABLE_LOWPOLY_FILENAME = "TableLow.obj";
    private static final String MODEL_HOLE_FILENAME = "Hole.obj";
    private static final String MODEL_STAR_FILENAME = "Star.obj";
    private static final String MODEL_STAR_PLANE_FILENAME = "StarPlane.obj";
    private static final String MODEL_BALL_FILENAME = "Ball01.obj";
    private static final String MODEL_BALL_SHADOW_FILENAME = "Ball01Shadow.obj";
    private static final String MODEL_TRACE_SURFACE_FILENAME = "TraceSurface.obj";
    /**
     * Models every world needs; all are queued in the constructor and fetched by name in init().
     */
    private static final String[] COMMON_MODELS;

    static {
        COMMON_MODELS = new String[]{MODEL_TABLE_FILENAME,
            MODEL_TABLE_LOWPOLY_FILENAME,
            MODEL_HOLE_FILENAME,
            MODEL_STAR_FILENAME,
            MODEL_STAR_PLANE_FILENAME,
            MODEL_BALL_FILENAME,
            MODEL_BALL_SHADOW_FILENAME,
            MODEL_TRACE_SURFACE_FILENAME};
    }

    /**
     * Set only at the end of init(); createDescriptor checks it so init() is attached as
     * completion listener only until the first successful run.
     */
    private boolean initialized;
    private String levelpackPath;
    private Model modelBall;
    private Model modelBallShadow;
    private Model modelHole;
    private Model modelStar;
    private Model modelStarPlane;
    private Model modelTable;
    private ModelInstance modelTableInstance;
    private Model modelTableLowpoly;
    private Model modelTraceSurface;
    private RigidBody rigidBodyBands;
    private final Vector3 tableDimensions = new Vector3();
    /**
     * Holds every model of this world plus the MTL load; keys are full internal paths such as
     * worldPath + "Table.obj", or the .rmdx path for RMDX models.
     */
    private AssetManager assetManager = new AssetManagerEx();
    private final int worldNr;
    private WorldType worldType;
    private final String worldName;
    private final String worldNameFull;
    private final String worldPath;
    private WorldPersistent persistent;
    /**
     * Built right after persistent is final, in the constructor.
     */
    private WorldDerived derived;
    /**
     * index to
     * {@link WorldPersistent#allCameraPositionSettings}. -1 represents
     * {@link WorldPersistent#cameraSettings}.
     */
    private int currentCameraNr;
    private final MtlAssetProvider mtlAssetProvider;
    private int levelpackNr;

    /**
     * Constructor. Initialized by {@link #init()} once assets are loaded.
     *
     * @param worldType world type
     * @param worldNr world number
     * @see #createDescriptor()
     */
    public WorldDescriptor(WorldType worldType, int worldNr) {
        // worldNr is assigned before the meta check, so an exception there still leaves this final
        // field set.
        this.worldNr = worldNr;
        if (worldType.isMeta()) {
            throw new IllegalArgumentException("trying to create world with meta WorldType '" + worldType + "'");
        }
        this.worldType = worldType;

        // Type id followed by worldNr padded to two digits; also the folder name inside the worlds
        // path.
        worldName = worldType.id() + StringUtils.toStringPadded(worldNr, WORLD_NAME_DIGIT_COUNT);
        worldNameFull = "world " + worldName;
        worldPath = VaxApp.getPathProvider().getWorldsPath() + worldName + "/";
        // load world data from json
        persistent = null;
        boolean broken = false;
        // A missing or unreadable file surfaces as GdxRuntimeException and malformed JSON as
        // SerializationException; both are logged and fall through to the defaults below.
        try {
            persistent = StateUtils.fromJSON(WorldPersistent.class,
                    Gdx.files.internal(worldPath + "World.json").readString());
        } catch (SerializationException ex) {
            MainLogger.warning(ex);
            broken = true;
        } catch (GdxRuntimeException ex) {
            MainLogger.warning(ex);
            broken = true;
        }
        // Also covers fromJSON returning null without throwing, which is logged as "no data found"
        // instead of "data invalid".
        if (persistent == null) {
            MainLogger.warning(broken ? "data invalid" : "no data found", " - using default values");
            persistent = new WorldPersistent(null);
        }
        // init derived values - !!! ATTENTION: keep as the last part of loading the persistent section !!!
        derived = new WorldDerived(persistent);
        // complete CameraPositionSettings
        for (CameraPositionSettings cps : persistent.allCameraPositionSettings) {
            cps.calc();
        }
        // init camera to default
        currentCameraNr = -1;
        // Must be assigned before any queueModelLoad call, because each loader parameter object is
        // given mtlAssetProvider; queued earlier, the loaders would receive null.
        mtlAssetProvider = new WorldMtlAssetProvider(worldPath + "World.mtl");
        VaxApp.addToLoadQueue(mtlAssetProvider);
        queueModelLoad(COMMON_MODELS);
        // select additional models to load depending on CacheType
        final CacheType ct = VaxApp.getEngineSettings().getWorldDescriptorCacheType();
        switch (ct) {
            case LOAD_ALL_IMMEDIATELY:
                // levelpackNr is temporarily set to each pack 0..levelpackMax inclusive so
                // getLevelModelName builds that pack's path, then reset to 0. levelpackPath keeps
                // the last pack's value until init() calls updateLevelPackPath.
                for (int iLevelpackNr = 0; iLevelpackNr <= persistent.levelpackMax; ++iLevelpackNr) {
                    levelpackNr = iLevelpackNr; // required to determine path
                    updateLevelPackPath();
                    final int max = persistent.levelpackSize[iLevelpackNr];
                    for (int iLevelNr = 1; iLevelNr <= max; ++iLevelNr) {
                        queueModelLoad(getLevelModelName(iLevelNr));
                    }
                }
                levelpackNr = 0;
                break;
            case POPULATE:
            case LEVELPACK_POPULATE:
                break;
            default:
                throw new IllegalArgumentException("CacheType '" + ct + "' is currently unsupported");
        }
    }

    @Override
    public LoadingManager.Descriptor createDescriptor() {
        // The listener is null once initialized, so later loads queued through this descriptor
        // (setLevelpackNr_internal, loadModel) do not run init() again.
        return new LoadingManager.Descriptor(assetManager, worldName + " OBJ", initialized
                ? null : new LoadCompletionListener() {
            @Override
            public void onLoadComplete() {
                // finish preparing the world once its assets are loaded
                WorldDescriptor.this.init();
            }
        }, Color.GRAY);
    }

    private Model getFromAssetManager(String filename) {
        return getFromAssetManager(filename, true);
    }

    /**
     * Lookup order: the plain key (OBJ load), then key + ".rmdx" as ModelEx, and only if neither
     * is loaded a blocking loadModel. With addWorldPath false the filename must already be a full
     * key, as in loadModel(FileHandle).
     */
    private Model getFromAssetManager(String filename, boolean addWorldPath) {
        if (addWorldPath) {
            filename = worldPath + filename;
        }
        Model model;
        if (assetManager.isLoaded(filename)) {
            model = assetManager.get(filename, Model.class);
        } else {
            String filenameRmdx = filename + ".rmdx";
            if (assetManager.isLoaded(filenameRmdx)) {
                model = assetManager.get(filenameRmdx, ModelEx.class);
            } else {
                model = loadModel(filename);
            }
        }
        return model;
    }
    
    /**
     * Finalizes the loading of assets.
     */
    public void init() {                
        // Each fetch falls back to a blocking load if its model is not yet in the asset manager,
        // so calling init() early still works but stalls.
        modelTable = getFromAssetManager(MODEL_TABLE_FILENAME);
        modelTableLowpoly = getFromAssetManager(MODEL_TABLE_LOWPOLY_FILENAME);
        modelHole = getFromAssetManager(MODEL_HOLE_FILENAME);
        modelStar = getFromAssetManager(MODEL_STAR_FILENAME);
        modelStarPlane = getFromAssetManager(MODEL_STAR_PLANE_FILENAME);
        modelBall = getFromAssetManager(MODEL_BALL_FILENAME);
        modelBallShadow = getFromAssetManager(MODEL_BALL_SHADOW_FILENAME);
        modelTraceSurface = getFromAssetManager(MODEL_TRACE_SURFACE_FILENAME);
        // create instances & modify appropriately
        rigidBodyBands = RigidBodyFactory.createStaticBody(GfxUtils.getMeshParts(modelTable, ObjNames.BAND.getName()));
        setPhysicsMaterialDescriptor_internal(rigidBodyBands, ObjNames.BAND.getName());
        modelTableInstance = new ModelInstance(modelTable);
        // remove invisible nodes (prepare table)
        Iterator<Node> it = modelTableInstance.nodes.iterator();
        while (it.hasNext()) {
            final Node node = it.next();
            if (node.id.endsWith("Invis")) {
                it.remove();
            }
        }
        VaxApp.getWorldEngine3D().addModelInstance(modelTableInstance);
        //  calculate table dimensions
        BoundingBox tmpBB = GfxUtils.tempBoundingBox.obtain();
        modelTableLowpoly.calculateBoundingBox(tmpBB).getDimensions(tableDimensions);
        GfxUtils.tempBoundingBox.release(tmpBB);
        // write success message to log
        MainLogger.info("world ", worldType, StringUtils.toStringPadded(worldNr, WORLD_NAME_DIGIT_COUNT), " loaded & prepared.");
        // Realigns levelpackPath with levelpackNr, which the LOAD_ALL_IMMEDIATELY loop in the
        // constructor leaves pointing at the last pack.
        updateLevelPackPath();
        initialized = true;
    }

    /**
     * Resolves a world-relative filename such as "Table.obj" to an internal file under worldPath.
     */
    protected FileHandle getWorldFileHandle(String filename) {
        return Gdx.files.internal(worldPath + filename);
    }

    protected final void queueModelLoad(String filename) {
        queueModelLoad(getWorldFileHandle(filename));
    }

    /**
     * Calling queueModelLoad(fn) with one String picks the non-varargs String overload, because
     * Java prefers it to the varargs form, so this loop does not recurse into itself.
     */
    protected final void queueModelLoad(String... filenames) {
        for (String fn : filenames) {
            queueModelLoad(fn);
        }
    }

    protected final void queueModelLoad(FileHandle fileHandle) {
        final FileHandle rmdx = RmdxLoader.getRmdxFileHandle(fileHandle);
        // An RMDX file is used only when it exists and the engine setting enables RMDX; otherwise
        // the OBJ is loaded, with mtlAssetProvider serving both material roles and the engine's
        // V-invert flag applied.
        if (rmdx.exists() && VaxApp.getEngineSettings().isUseRmdx()) {
            assetManager.load(rmdx.toString(), ModelEx.class,
                    new RmdxLoader.RmdxLoaderParameters(mtlAssetProvider, rmdx));
        } else {
            assetManager.load(fileHandle.toString(), Model.class,
                    new ObjLoader.ObjLoaderParameters(mtlAssetProvider, mtlAssetProvider,
                    VaxApp.getEngineSettings().isInvertObjV()));
        }
    }

    /**
     * <b>Blocks</b>.
     *
     * @param fileHandle the model file to load
     * @return the loaded model
     */
    public final Model loadModel(FileHandle fileHandle) {
        // Queues the file, puts this world back on the loading manager and waits until loading
        // finishes, then reads the result with the handle's path as the exact key.
        queueModelLoad(fileHandle);
        LoadingManager lm = VaxApp.getLoadingManager();
        lm.addToQueue(this);
        lm.waitForLoadCompletion();
        return getFromAssetManager(fileHandle.toString(), false);
    }

    /**
     * <b>Blocks</b>.
     *
     * @param filename the internal path of the model file to load
     * @return the loaded model
     */
    public final Model loadModel(String filename) {
        // filename is an internal path used as-is; worldPath is not prepended here.
        return loadModel(Gdx.files.internal(filename));
    }

    /**
     * Path relative to worldPath: levelpackPath (padded levelpack number plus "/"), "L", the level
     * number padded to three digits, ".obj". Levels are numbered from 1, matching the loading
     * loops.
     */
    public String getLevelModelName(int levelNr) {
        return levelpackPath
                + "L"
                + StringUtils.toStringPadded(levelNr, LEVEL_NAME_DIGIT_COUNT)
                + ".obj";
    }

    public LevelNumberDescriptor getLevelNumberDescriptor(int levelNr) {
        return new LevelNumberDescriptor(worldType,
                worldNr,
                levelpackNr,
                levelNr);
    }
    
    public LevelNumberDescriptor getLevelpackLevelNumberDescriptor() {
        return new LevelNumberDescriptor(worldType,
                worldNr,
                levelpackNr, null);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Level models that are not already loaded are loaded here, blocking.
     */
    public Model getLevel(int levelNr) {
        return getFromAssetManager(getLevelModelName(levelNr));
    }

    private void updateLevelPackPath() {
        levelpackPath = StringUtils.toStringPadded(levelpackNr, LEVEL_PACK_DIGIT_COUNT) + "/";
    }

    /**
     * Throws IllegalArgumentException for names missing from the world's descriptor map instead of
     * assigning null.
     */
    private void setPhysicsMaterialDescriptor_internal(RigidBody rb, String name) {
        final PhysicsMaterialDescriptor pmd = persistent.physicsMaterialDescriptors.get(name);
        if (pmd == null) {
            throw new IllegalArgumentException(name + " is not a known PhysicsMaterialDescriptor name");
        } else {
            rb.setPhysicsMaterialDescriptor(pmd);
        }
    }

    /**
     * Will assign the PhysicsMaterialDescriptor matching <code>name</code> any
     * collidable represented by <code>rb</code> uses.
     *
     * @param rb the {@link RigidBody} to modify.
     * @param name the name of the intended {@link PhysicsMaterialDescriptor}.
     */
    public void setPhysicsMaterialDescriptor(RigidBody rb, String name) {
        setPhysicsMaterialDescriptor_internal(rb, name);
    }

    public Model getModelTable() {
        // Logs a warning on every call.
        MainLogger.warning("use getModelTableInstance() in regular situations");
        return modelTable;
    }

    public ModelInstance getModelTableInstance() {
        return modelTableInstance;
    }

    public Model getModelTableLowpoly() {
        return modelTableLowpoly;
    }

    public RigidBody getRigidBodyBands() {
        return rigidBodyBands;
    }

    public Model getModelHole() {
        return modelHole;
    }

    public Model getModelStar() {
        return modelStar;
    }

    public Model getModelStarPlane() {
        return modelStarPlane;
    }

    public Model getModelBall() {
        return modelBall;
    }

    public Model getModelBallShadow() {
        return modelBallShadow;
    }

    public Model getModelTraceSurface() {
        return modelTraceSurface;
    }

    public void setLevelpackNr(int levelpackNr) {
        // Asking for the active pack only logs; nothing is queued or reloaded.
        if (levelpackNr == this.levelpackNr) {
            MainLogger.info("levelpackNr '", levelpackNr, "' requested but already active - no action taken");
        } else {
            MainLogger.info("levelpackNr changed to '", levelpackNr, "'");
            setLevelpackNr_internal(levelpackNr);
        }
    }

    /**
     * levelpackNr and levelpackPath change before levelpackSize is indexed, so a number past the
     * array's end throws ArrayIndexOutOfBoundsException with the new number already stored. Only
     * LEVELPACK_POPULATE queues the pack's levels 1..size and pushes an asset update.
     */
    private void setLevelpackNr_internal(int levelpackNr) {
        final CacheType cacheType = VaxApp.getEngineSettings().getWorldDescriptorCacheType();
        this.levelpackNr = levelpackNr;
        updateLevelPackPath();
        if (cacheType == CacheType.LEVELPACK_POPULATE) {
            final int max = persistent.levelpackSize[levelpackNr];
            for (int iLevelNr = 1; iLevelNr <= max; ++iLevelNr) {
                queueModelLoad(getLevelModelName(iLevelNr));
            }
            VaxApp.getLoadingManager().addToQueue(this);
            VaxApp.updateAssets();
        }
    }

    /**
     * @return the current levelpack number.
     */
    public int getLevelpackNr() {
        return this.levelpackNr;
    }

    public WorldType getWorldType() {
        return worldType;
    }

    public int getWorldNr() {
        return worldNr;
    }

    public String getWorldPath() {
        return worldPath;
    }

    public Vector3 getTableDimensions() {
        return tableDimensions;
    }

    /**
     * -1 selects the base cameraSettings; any other value indexes the position settings array.
     */
    public Transform.CameraView getCurrentCameraView() {
        return currentCameraNr == -1 ? persistent.cameraSettings
                : persistent.allCameraPositionSettings[currentCameraNr];
    }

    public CameraPositionSettings getCurrentCameraSettings() {
        // Returns null for the base camera (-1), unlike getCurrentCameraView.
        return currentCameraNr == -1 ? null : persistent.allCameraPositionSettings[currentCameraNr];
    }

    public Transform.CameraView nextCameraView() {
        incCurrentCameraNr();
        return getCurrentCameraView();
    }

    public int getCurrentCameraNr() {
        return currentCameraNr;
    }

    /**
     * No range check; a value outside -1..length-1 makes the two camera getters throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setCurrentCameraNr(int currentCameraNr) {
        this.currentCameraNr = currentCameraNr;
    }

    /**
     * Cycles -1, 0, ..., length-1, then back to -1. With two position settings: -1 → 0 → 1 → -1.
     */
    public int incCurrentCameraNr() {
        ++currentCameraNr;
        if (currentCameraNr >= persistent.allCameraPositionSettings.length) {
            currentCameraNr = -1;
        }
        return currentCameraNr;
    }

    public MtlAssetProvider getMtlAssetProvider() {
        return mtlAssetProvider;
    }

    /**
     * @return whether stars are reset in each level shot/table load.
     */
    public boolean isStarsResetOnNewBall() {
        return persistent.starsResetOnNewBall;
    }

    public float getLevelEndDelay() {
        return persistent.levelEndDelay;
    }

    /**
     * @return whether the Cue Ball is awarded again if a star was collected
     * through the hole.
     */
    public boolean isGainBallOnStarCollected() {
        return persistent.gainBallOnStarCollected;
    }

    /**
     * @return offset used to calculate shadow factor
     */
    public float getShadowFactorOffset() {
        return persistent.shadowFactorOffset;
    }

    /**
     * @return target time for fades
     */
    public float getBaseFadeTime() {
        return persistent.baseFadeTime;
    }

    public float getBallMass() {
        return persistent.ballMass;
    }

    public float getBallRadius() {
        return persistent.ballRadius;
    }

    public int getLevelpackMax() {
        return persistent.levelpackMax;
    }

    public float getForceFactor() {
        return persistent.forceFactor;
    }

    public float getGravityFactor() {
        return persistent.gravityFactor;
    }

    public PhysicsMaterialDescriptor getPhysicsMaterialDescriptor(String name) {
        return persistent.physicsMaterialDescriptors.get(name);
    }

    public String getSoundNameForPMD(PhysicsMaterialDescriptor pmd) {
        // Null when the material has no sound entry, e.g. the surface in the default settings.
        return persistent.materialNameToSoundNameMap.get(pmd.getName());
    }

    public CameraSettings getCameraSettings() {
        return persistent.cameraSettings;
    }

    public LightSettings getLightSettings() {
        return persistent.lightSettings;
    }

    public Color getAmbientColor() {
        return persistent.ambientColor;
    }

    public boolean isDisablePan() {
        return persistent.disablePan;
    }

    public boolean isDisableRotate() {
        return persistent.disableRotate;
    }

    public boolean isDisableZoom() {
        return persistent.disableZoom;
    }

    public Color getAimLineColorBegin() {
        return persistent.aimLineColorBegin;
    }

    public Color getAimLineColorEnd() {
        return persistent.aimLineColorEnd;
    }

    public float getAimLineWidth() {
        return persistent.aimLineWidth;
    }

    public int getInitialTrayBalls() {
        return persistent.initialTrayBalls;
    }

    public TraceHandler.Settings getTraceHandlerSettings() {
        return persistent.traceHandlerSettings;
    }

    /**
     * The persistent array itself, not a copy, so writes through it change this world's levelpack
     * sizes.
     */
    public int[] getLevelpackSizes() {
        return persistent.levelpackSize;
    }

    public int getLevelpackSize(int levelpack) {
        return persistent.levelpackSize[levelpack];
    }

    /**
     * Indexed by the current levelpackNr, which setLevelpackNr updates.
     */
    public int getCurrentLevelpackSize() {
        return persistent.levelpackSize[levelpackNr];
    }

    public CameraPositionSettings[] getAllCameraPositionSettings() {
        return persistent.allCameraPositionSettings;
    }

    public int getScoreForEvent(EventScoreMap.Event event) {
        return persistent.scoreMap.getScoreInt(event);
    }

    public EventScoreMap getEventScoreMap() {
        return persistent.scoreMap;
    }

    public float getEasyModeScoreFactor() {
        return persistent.easyModeScoreFactor;
    }

    public float getAttractorStrength() {
        return persistent.attractorStrength;
    }

    public float getAttractorRadius() {
        return persistent.attractorRadius;
    }

    public boolean isMultipleShotsAllowed() {
        return persistent.multipleShotsAllowed;
    }

    public float getFinalScoreTweenTimeFactor() {
        return persistent.finalScoreTweenTimeFactor;
    }

    /**
     * The derived set itself; it is filled once in the constructor.
     */
    public HashSet<String> getDeclaredExtendedMaterials() {
        return derived.declaredExtendedMaterials;
    }

    // derived values
    public float getBallDiameter() {
        return derived.ballDiameter;
    }

    public float getBallStartY() {
        return derived.ballStartY;
    }

    public float getGrabRadius() {
        return derived.grabRadius;
    }

    public float getGrabRadiusSq() {
        return derived.grabRadiusSq;
    }

    public float getMaxPanDistance() {
        return derived.maxPanDistance;
    }

    public float getMaxPanDistanceSq() {
        return derived.maxPanDistanceSq;
    }

    public float getMinDistance() {
        return derived.minDistance;
    }

    public float getMinDistanceSq() {
        return derived.minDistanceSq;
    }

    public float getAttractorRadiusSq() {
        return derived.attractorRadiusSq;
    }

    public float getAttractorStrengthFactor() {
        return derived.attractorStrengthFactor;
    }
    // \derived values

    public void save() {
        // Writes the world name (type id plus padded worldNr) plus "_world.json", which is not
        // the worldPath/World.json the constructor reads.
        StateUtils.toFileJSON(persistent, worldName + "_world.json");
    }

    @Override
    public String toString() {
        // "world " followed by worldName, set in the constructor.
        return worldNameFull;
    }

    /**
     * Disposes this world's models and its material assets through the
     * loading manager.
     */
    public void disposeAll() {
        LoadingManager lm = VaxApp.getLoadingManager();
        lm.dispose(this);
        lm.dispose(mtlAssetProvider);
    }

    @Override
    public void dispose() {
        if (rigidBodyBands != null) {
            rigidBodyBands.dispose();
        }
    }
}
