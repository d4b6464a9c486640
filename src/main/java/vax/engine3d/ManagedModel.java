/*
 * Wraps one ModelInstance built from a Model, plus optional shadow flags. The constructors that
 * take a ModelManager register the wrapper through its add method, which passes the instance and
 * getShadowFlags() to the WorldEngine3D once the manager is initialized. Position reads and writes
 * go straight to the instance's transform translation.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

/**
 * Class representing any model entity managable by the ModelManager (through the WorldEngine3D)
 * 
 * 
 */
public class ManagedModel implements Disposable {
    
    /**
     * Shared buffer, so getPosition() returns the same Vector3 on every call, and each call
     * overwrites it.
     */
    private final Vector3 tmpPosition = new Vector3();
    private final ModelInstance modelInstance;
    private ShadowFlags shadowFlags;
    
    public ManagedModel(Model model) {
        this.modelInstance = new ModelInstance(model);
    }
    
    public ManagedModel(Model model, ModelManager modelManager) {
        this.modelInstance = new ModelInstance(model);
        // shadowFlags is still null here, so an initialized manager adds the instance with null
        // flags.
        modelManager.add(this);
    }
    
    public ManagedModel(Model model, ModelManager modelManager, ShadowFlags shadowFlags) {
        this.modelInstance = new ModelInstance(model);
        // Must precede add, because add reads getShadowFlags().
        this.shadowFlags = shadowFlags;
        modelManager.add(this);
    }
    
    public void setShadowFlags(ShadowFlags shadowFlags) {
        this.shadowFlags = shadowFlags;
    }
    
    public ShadowFlags getShadowFlags() {
        return shadowFlags;
    }
    
    public ModelInstance getModelInstance() {
        return modelInstance;
    }
    
    public Vector3 getPosition() {
        return getPosition(tmpPosition);
    }

    public Vector3 getPosition(Vector3 v){
        // Fills v with the transform's translation and returns that same vector.
        return modelInstance.transform.getTranslation(v);
    }

    public final void setPosition(Vector3 position) {
        setPosition(position.x, position.y, position.z);
    }

    public void setPosition(float x, float y, float z){
        modelInstance.transform.setTranslation(x, y, z);
    }

    @Override
    public void dispose() {
        // TODO Should the model also be disposed?!
    }
}
