/*
 * Renders the engine's model instances through a ModelBatchEx lit by one white directional light,
 * using either a perspective or an orthographic camera. Both cameras start from a viewport 2 units
 * high whose width is scaled by the display ratio. Alignment shifts both cameras' positions, while
 * zoom pulls the perspective camera back and shrinks the ortho viewport. Each frame, renderImpl
 * calls begin, which clears depth, resets the active camera and starts the batch, then renders
 * every instance and calls end. The camera mode may only change outside a begin/end pair.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;

import vax.app.VaxApp;
import vax.gui.Alignment;

public class SimpleEngine3D extends Engine3D
{
    private final Environment environment;
    private final DirectionalLight light;
    private final ShaderProviderEx shaderProviderEx;
    private final ModelBatchEx modelBatch;
    private final PerspectiveCameraEx perspectiveCameraEx;
    private final OrthoCameraEx orthoCameraEx;
    /**
     * Selects which camera is handed to setCamera and which one resetCameraView restores.
     */
    private CameraMode cameraMode;
    
    private float zoom;
    private Alignment alignment;
    
    public SimpleEngine3D (CameraMode cameraMode, boolean invertZ)
    {
        this.environment = new Environment ();
        this.shaderProviderEx = new ShaderProviderEx ("simpleUber");
        this.modelBatch = new ModelBatchEx (shaderProviderEx);
        this.zoom = 1.0f;
        this.alignment = Alignment.CENTER;
        this.light = new DirectionalLight ();
        
        // The width follows the display ratio, so a ratio of 1.5 gives a 3 by 2 viewport.
        float viewportWidth = 2.0f * VaxApp.getDisplayRatio ();
        float viewportHeight = 2.0f;
        
        perspectiveCameraEx = new PerspectiveCameraEx ();
        perspectiveCameraEx.viewportWidth = viewportWidth;
        perspectiveCameraEx.viewportHeight = viewportHeight;
        
        // This reads zoom and alignment, so both must be assigned above before it runs.
        resetPerspectiveCameraView ();
        perspectiveCameraEx.update (true);
        
        // The ortho near and far planes span -1 to 1 around the camera's z position.
        orthoCameraEx = new OrthoCameraEx (viewportWidth, viewportHeight, DEFAULT_ORTHO_NEAR, DEFAULT_ORTHO_FAR, invertZ);
        
        // Calls the internal setter so the camera is set even though cameraMode is still null, and
        // skips the batch check.
        setCameraMode_internal (cameraMode);
        
        light.color.set (1, 1, 1, 1);
        // The light points along -Z, the same direction both cameras look.
        light.direction.set (0, 0, -1);
        environment.add (light);
    }
    
    public SimpleEngine3D ()
    {
        this (CameraMode.PERSPECTIVE, false);
    }
    
    public void setAlignment (Alignment alignment)
    {
        // On a change, both cameras are repositioned and updated whatever the current mode, so a
        // later mode switch already has the new alignment.
        if (this.alignment != alignment)
        {
            this.alignment = alignment;
            resetPerspectiveCameraPosition ();
            resetOrthoCameraPosition ();
            perspectiveCameraEx.update (false);
            orthoCameraEx.update (true);
        }
    }
    
    public DirectionalLight getLight ()
    {
        return light;
    }
    
    public Alignment getAlignment ()
    {
        return alignment;
    }
    
    public void setZoom (float zoom)
    {
        if (this.zoom != zoom)
        {
            this.zoom = zoom;
            
            // The perspective distance is 1.5 / zoom; for example, zoom 2 puts the camera at z
            // 0.75. The x and y positions are left unchanged.
            perspectiveCameraEx.position.z = 1.5f / zoom;
            perspectiveCameraEx.update (false);
            
            // The ortho height is 2 / zoom, and the width keeps the display ratio. For example,
            // zoom 2 with ratio 1.5 gives 1.5 by 1.
            orthoCameraEx.viewportHeight = 2.0f / zoom;
            orthoCameraEx.viewportWidth = orthoCameraEx.viewportHeight * VaxApp.getDisplayRatio ();
            orthoCameraEx.update (true);
        }
    }
    
    public float getZoom ()
    {
        return zoom;
    }
    
    private void resetOrthoCameraPosition ()
    {
        // The position negates the alignment offsets and scales x by the display ratio to match
        // the viewport width. For example, offset x 0.5 with ratio 1.5 gives x -0.75.
        orthoCameraEx.position.set (-alignment.getOffsetX () * VaxApp.getDisplayRatio (), -alignment.getOffsetY (), 0);
    }
    
    private void resetPerspectiveCameraPosition ()
    {
        perspectiveCameraEx.position.set (-alignment.getOffsetX () * VaxApp.getDisplayRatio (), -alignment.getOffsetY (), 1.5f / zoom);
    }
    
    private void resetOrthoCameraView ()
    {
        resetOrthoCameraPosition ();
        orthoCameraEx.direction.set (0, 0, -1f);
        orthoCameraEx.up.set (0, 1f, 0);
        orthoCameraEx.viewportHeight = 2.0f / zoom;
        orthoCameraEx.viewportWidth = orthoCameraEx.viewportHeight * VaxApp.getDisplayRatio ();
        orthoCameraEx.near = DEFAULT_ORTHO_NEAR;
        orthoCameraEx.far = DEFAULT_ORTHO_FAR;
    }
    
    private void resetPerspectiveCameraView ()
    {
        resetPerspectiveCameraPosition ();
        perspectiveCameraEx.direction.set (0, 0, -1f);
        perspectiveCameraEx.up.set (0, 1f, 0);
        perspectiveCameraEx.fieldOfView = DEFAULT_PERSPECTIVE_FOV;
        perspectiveCameraEx.near = DEFAULT_PERSPECTIVE_NEAR;
        perspectiveCameraEx.far = DEFAULT_PERSPECTIVE_FAR;
    }
    
    /**
     * Only the active camera is restored; the other keeps its changes until it becomes active and
     * this runs again. A null mode throws.
     */
    public void resetCameraView ()
    {
        switch (cameraMode)
        {
            case ORTHO:
                resetOrthoCameraView ();
                orthoCameraEx.update (false);
                break;
            case PERSPECTIVE:
                resetPerspectiveCameraView ();
                perspectiveCameraEx.update (false);
                break;
            default:
                throw new IllegalArgumentException ();
        }
    }
    
    public CameraMode getCameraMode ()
    {
        return cameraMode;
    }
    
    public void setCameraMode (CameraMode cameraMode)
    {
        // The batch was begun with the previous camera, so swapping mid-batch is refused.
        if (modelBatch.isInBatch ())
            throw new IllegalStateException ("begin() called already; end() the batch first before changing the camera type");
        
        if (cameraMode != this.cameraMode)
            setCameraMode_internal (cameraMode);
    }
    
    private void setCameraMode_internal (CameraMode cameraMode)
    {
        this.cameraMode = cameraMode;
        setCamera (cameraMode == CameraMode.ORTHO ? orthoCameraEx : perspectiveCameraEx);
    }
    
    public PerspectiveCameraEx getPerspectiveCameraEx ()
    {
        return perspectiveCameraEx;
    }
    
    public OrthoCameraEx getOrthoCameraEx ()
    {
        return orthoCameraEx;
    }
    
    public ModelBatchEx getModelBatch ()
    {
        return modelBatch;
    }
    
    /**
     * The no-argument begin resets the active camera view before drawing, so direct camera edits
     * do not carry across frames.
     */
    @Override public void renderImpl ()
    {
        begin ();
        for (ModelInstance modelInstance : getModelInstanceSet ())
        {
            render (modelInstance);
        }
        end ();
    }
    
    public void render (ModelInstance modelInstance)
    {
        modelBatch.render (modelInstance, environment);
    }
    
    /**
     * Only the depth buffer is cleared, so earlier color output stays on screen. Passing false
     * keeps any manual camera changes for this frame.
     */
    public void begin (boolean resetCamera)
    {
        Gdx.gl.glClear (GL20.GL_DEPTH_BUFFER_BIT);
        if (resetCamera)
            resetCameraView ();
        modelBatch.begin (getCamera ());
    }
    
    public void begin ()
    {
        begin (true);
    }
    
    public void end ()
    {
        modelBatch.end ();
    }
    
    @Override
    public void dispose ()
    {
        modelBatch.dispose ();
    }
    
    public static enum CameraMode
    {
        ORTHO, PERSPECTIVE
    }
    
    /**
     * A near plane of 0.1 and a far plane of 10 bracket the default perspective distance of 1.5.
     */
    private static final float DEFAULT_PERSPECTIVE_FOV = 67f;
    
    private static final float DEFAULT_PERSPECTIVE_NEAR = 0.1f;
    private static final float DEFAULT_PERSPECTIVE_FAR = 10f;
    
    private static final float DEFAULT_ORTHO_NEAR = -1f;
    private static final float DEFAULT_ORTHO_FAR = 1f;
}
