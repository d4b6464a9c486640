package vax.engine3d;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.solleza.beyondpool.state.EngineSettings;
import com.solleza.beyondpool.state.WorldDescriptor;

import java.util.HashMap;
import java.util.HashSet;

import vax.app.VaxApp;
import vax.gui.GenericSprite;
import vax.math.DampenedOscillator;
import vax.math.Float9;
import vax.math.Fx;
import vax.math.VectorUtils;
import vax.physics.WorldMotionListener;
import vax.tween.CameraExAccessor;

/**
 * Is extended version of {@link Engine3D} for rendering game world or maps with one sprite
 * batch and one shadowcasting directional light, set up from a world descriptor.
 * 
 */
public class WorldEngine3D extends Engine3D implements SpriteEngine {
    private final ShaderProviderEx shaderProviderEx = new ShaderProviderEx("normalUber");
    private final SpriteBatchEx spriteBatch = new SpriteBatchEx(1024, VaxApp.getShaderProgramExManager().getShaderProgramEx("default"));
    private final ModelBatchEx modelBatch = new ModelBatchEx(shaderProviderEx);
    private final ModelBatchEx shadowBatch = new ModelBatchEx(new DepthShaderProvider());
    private final Environment environment = new Environment();
    private final WorldDescriptor worldDescriptor;
    private final PerspectiveCameraEx perspectiveCameraEx;
    private final PrimitiveRenderer primitiveRenderer;
    private final ShadowcastingDirectionalLight light;
    private HashMap<ModelInstance, ShadowFlags> shadowFlagsMap = new HashMap<>();
    private ShadowFlags defaultShadowFlags = ShadowFlags.CAST_AND_RECEIVE;
    private boolean lastShadowEnabled;
    private final HashSet<GenericSprite> spriteSet = new HashSet<>();
    private boolean rockTheLight;
    private DampenedOscillator rockingLightOscillator;
    
    public final WorldMotionListener wmlCameraFollower = new WorldMotionListener() {
        @Override
        public void onMotion(Matrix4 worldTrans) {
            Camera camera = getCamera();
            camera.position.x = worldTrans.val[Matrix4.M03];
            camera.position.z = worldTrans.val[Matrix4.M23];
            camera.update();
        }
    };
    
    public final WorldMotionListener wmlLightFollower = new WorldMotionListener() {
        @Override
        public void onMotion(Matrix4 worldTrans) {
            Vector3 v3 = getLight().direction;
            // The light points from the followed object back toward the origin, with a Y part tied
            // to camera height. Example: object at x 3, z 4 and camera y 10 give (-3, 3, -4),
            // which is then normalized.
            v3.x = -worldTrans.val[Matrix4.M03];
            v3.y = getCamera().position.y * 0.3f;
            v3.z = -worldTrans.val[Matrix4.M23];
            v3.nor();
        }
    };

    public WorldEngine3D(WorldDescriptor worldDescriptor) {
        this.worldDescriptor = worldDescriptor;

        EngineSettings es = VaxApp.getEngineSettings();
        CameraSettings cs = worldDescriptor.getCameraSettings();

        perspectiveCameraEx = cs.createPerspectiveCamera();
        setCamera(perspectiveCameraEx);
        primitiveRenderer = new PrimitiveRenderer(perspectiveCameraEx);
        
        // A shadow viewport size of -1 means the camera viewport width and height are used
        // instead.
        int svs = es.getShadowViewportSize();
        light = new ShadowcastingDirectionalLight(es.getShadowMapSize(), es.getShadowMapSize(),
                svs == -1 ? cs.getViewportWidth() : svs, svs == -1 ? cs.getViewportHeight() : svs,
                cs.getNear(), cs.getFar());
        worldDescriptor.getLightSettings().applyToLight(light);

        lastShadowEnabled = VaxApp.getUserSettings().dynamicShadowsEnabled.get();
        // With dynamic shadows off at start, the frame buffer is cleared so nothing stale is
        // sampled before the first frame.
        if (!lastShadowEnabled) {
            light.clearFrameBuffer();
        }

        environment.shadowMap = light;
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, worldDescriptor.getAmbientColor()));
        environment.add(light);
    }

    /**
     * Sets default shadow flags which will used if there is no particular shadow flags for
     * the {@link ModelInstance}.
     *
     * @param defaultShadowFlags default {@link ShadowFlags} instance to set
     */
    public void setDefaultShadowFlags(ShadowFlags defaultShadowFlags) {
        this.defaultShadowFlags = defaultShadowFlags;
    }

    /**
     * Gets shadow flags for certain {@link ModelInstance}.
     *
     * @param modelInstance {@link ModelInstance} instance to use as source
     * @return {@link ShadowFlags} for the {@code modelInstance}
     */
    public ShadowFlags getShadowFlags(ModelInstance modelInstance) {
        ShadowFlags sf = shadowFlagsMap.get(modelInstance);
        return sf == null ? defaultShadowFlags : sf;
    }
    
    public void setUniformSetter(ShaderProviderEx.UniformSetter uniformSetter) {
        shaderProviderEx.setUniformSetter(uniformSetter);
    }
    
    public void putShaderConstant(String name, String value) {
        shaderProviderEx.putShaderConstant(name, value);
    }

    /**
     * Adds the {@link ModelInstance} and stores its shadow flags.
     *
     * @param modelInstance to add
     * @param shadowFlags its {@link ShadowFlags}
     * @return result of {@code addModelInstance(modelInstance)}
     */
    public boolean addModelInstance(ModelInstance modelInstance, ShadowFlags shadowFlags) {
        boolean added = addModelInstance(modelInstance);
        shadowFlagsMap.put(modelInstance, shadowFlags);
        return added;
    }

    @Override
    public boolean removeModelInstance(ModelInstance modelInstance) {
        boolean existed = super.removeModelInstance(modelInstance);
        shadowFlagsMap.remove(modelInstance);
        return existed;
    }

    @Override
    public void purgeModelInstanceSet() {
        super.purgeModelInstanceSet();
        shadowFlagsMap = new HashMap<>();
    }

    /**
     * Resets camera to the default values.
     */
    public void resetCamera() {
        worldDescriptor.getCameraSettings().applyToCameraView(getCamera());
    }

    /**
     * Creates and starts a tween to reset camera to the default values.
     *
     * @return the started tween
     */
    public Tween resetCameraTween() {
        Float9 f9 = VectorUtils.tempFloat9.obtain();
        // The pooled Float9 only carries the target values into target() and is released before
        // return.
        Tween tween = Tween
                .to(perspectiveCameraEx, CameraExAccessor.POSITION_DIRECTION_UP, worldDescriptor.getBaseFadeTime())
                .target(Transform.getPositionDirectionUp(worldDescriptor.getCameraSettings(), f9.val))
                .start(VaxApp.getTweenManager());
        VectorUtils.tempFloat9.release(f9);
        return tween;
    }

    @Override
    public PerspectiveCameraEx getCamera() {
        return perspectiveCameraEx;
    }

    /**
     * Restores light to default state.
     */
    public void resetLight() {
        worldDescriptor.getLightSettings().applyToLight(light);
    }

    /**
     * Gets current light instance.
     *
     * @return the light of this engine
     */
    public ShadowcastingDirectionalLight getLight() {
        return light;
    }

    /**
     * Gets current world descriptor.
     *
     * @return current world descriptor
     */
    public WorldDescriptor getWorldDescriptor() {
        return worldDescriptor;
    }

    /**
     * Gets current primitive renderer.
     *
     * @return primitive renderer instance
     */
    public PrimitiveRenderer getPrimitiveRenderer() {
        return primitiveRenderer;
    }

    @Override
    public void addSprite(GenericSprite genericSprite) {
        spriteSet.add(genericSprite);
    }

    @Override
    public void removeSprite(GenericSprite genericSprite) {
        spriteSet.remove(genericSprite);
    }

    /**
     * Models draw with the shared environment, so lighting and the shadow map from renderShadow
     * apply to every instance.
     */
    protected void renderMain() {
        modelBatch.begin(getCamera());
        for (ModelInstance modelInstance : getModelInstanceSet()) {
            modelBatch.render(modelInstance, environment);
        }
        modelBatch.end();
    }

    public void renderSprites() {
        // The depth buffer is cleared so sprites always draw over the 3D scene.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Matrix4 m4 = spriteBatch.getProjectionMatrix();
        m4.set(perspectiveCameraEx.combined);
        // The 270 degree turn about X lays the sprite plane on the world XZ plane: sprite (x, y)
        // lands at world (x, 0, -y).
        m4.rotate(Vector3.X, 270);
        spriteBatch.begin();
        for (GenericSprite sprite : spriteSet) {
            sprite.render(spriteBatch);
        }
        spriteBatch.end();
    }

    protected void renderShadow() {
        // The shadow camera is centred on the world origin and follows the view direction.
        light.begin(Vector3.Zero, getCamera().direction);
        shadowBatch.begin(light.getCamera());
        for (ModelInstance modelInstance : getModelInstanceSet()) {
            if (getShadowFlags(modelInstance).isCastShadow()) {
                shadowBatch.render(modelInstance);
            }
        }
        shadowBatch.end();
        light.end();
        // Leaves the clear color opaque black after the shadow pass for later clears.
        Gdx.gl.glClearColor(0, 0, 0, 1);
    }

    @Override
    public void renderImpl() {
        processLights();
        processCamera();

        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        // When shadows are turned off, the shadow frame buffer is cleared once on the change from
        // on to off rather than every frame. Shadows are only redrawn while the setting is on.
        if (VaxApp.getUserSettings().dynamicShadowsEnabled.get()) {
            renderShadow();
            lastShadowEnabled = true;
        } else {
            if (lastShadowEnabled) {
                light.clearFrameBuffer();
                lastShadowEnabled = false;
            }
        }

        renderMain();
        // Depth testing is enabled here so primitives are occluded by models, instead of relying
        // on whatever state renderMain left.
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        primitiveRenderer.render();
        renderSprites();
    }

    /**
     * Sets light direction from x and z vector coordinates.
     *
     * @param x X coordinate of vector
     * @param z Z coordinate of vector
     */
    public void setLightDirectionXZ(float x, float z) {
        light.direction.set(new Vector3(x,
                VaxApp. getCurrentWorldDescriptor().getLightSettings().getDirection().y, z).nor());
    }

    /**
     * Sets light direction from x and z vector coordinates.
     *
     * @param v3 vector to use
     */
    public void setLightDirectionXZ(Vector3 v3) {
        setLightDirectionXZ(v3.x, v3.z);
    }

    @Override
    public void dispose() {
        modelBatch.dispose();
        shadowBatch.dispose();
        primitiveRenderer.dispose();
        spriteBatch.dispose();
        light.dispose();
    }
    
    /**
     * Rocks the light for current engine.
     */
    public void rockTheLight() {
        rockTheLight = true;
        
        rockingLightOscillator = new DampenedOscillator(Fx.SINE,
                VaxApp.getEngineSettings().getRockingSteps(), 4.0f);
    }

    /**
     * Processes all lights every frame.
     */
    private void processLights() {
        /* Light rocking */
        if (rockTheLight) {
            EngineSettings es = VaxApp.getEngineSettings();
            // Each frame starts from a copy of the default direction, so offsets never accumulate
            // and the descriptor's vector is not changed.
            Vector3 localLightDirection = worldDescriptor.getLightSettings().getDirection().cpy();
            localLightDirection.x += es.getRockingAmplitude() * rockingLightOscillator.step();
            light.direction.set(localLightDirection.nor());
            // Rocking stops once the oscillator is fully dampened; the last offset stays applied.
            if (rockingLightOscillator.isTotallyDampened()) {
                rockTheLight = false;
            }
        }
    }

    /**
     * Per-frame camera processing; currently does nothing.
     */
    private void processCamera() {
        
    }
}
