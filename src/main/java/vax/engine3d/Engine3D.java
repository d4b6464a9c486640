/*
 * Abstract base for a renderer that keeps a set of 3D model instances and a CameraEx; subclasses
 * draw them in renderImpl(). render() forwards to renderImpl() only while enabled. Because enabled
 * starts false, setEnabled(true) must be called before anything is drawn. Subclasses reach the
 * instances through getModelInstanceSet().
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;

import vax.util.Renderable;

/**
 * 3D engine (to be subclassed) for controlling set of 3D model instances.
 */
public abstract class Engine3D implements Disposable, Renderable, CameraProvider
{
    private boolean enabled;
    private HashSet<ModelInstance> modelInstanceSet = new HashSet<ModelInstance>();
    private CameraEx camera;

    // ===========================================================

    public Engine3D()
    {

    }

    public Engine3D(CameraEx camera)
    {
        this.camera = camera;
    }

    // ===========================================================

    public boolean addModelInstance(ModelInstance modelInstance)
    {
        // With set semantics, adding an instance already present returns false and removing an
        // absent one returns false. Null is rejected by both methods with NullPointerException.
        if (modelInstance == null) throw new NullPointerException();
        return modelInstanceSet.add(modelInstance);
    }

    public boolean removeModelInstance(ModelInstance modelInstance)
    {
        if (modelInstance == null) throw new NullPointerException();
        return modelInstanceSet.remove(modelInstance);
    }

    public void purgeModelInstanceSet()
    {
        // This replaces the set instead of clearing it, so a set obtained earlier from
        // getModelInstanceSet() keeps its old contents.
        modelInstanceSet = new HashSet<ModelInstance>();
    }

    protected HashSet<ModelInstance> getModelInstanceSet()
    {
        return modelInstanceSet;
    }

    // ===========================================================

    public void setCamera(CameraEx camera)
    {
        this.camera = camera;
    }

    /**
     * @return custom CameraEx instance.
     */
    @Override
    public CameraEx getCamera()
    {
        return camera;
    }

    // ===========================================================

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    // ===========================================================

    @Override
    public void render()
    {
        if (enabled) renderImpl();
    }

    public abstract void renderImpl();
}
