package vax.engine3d;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;

import vax.sys.MainLogger;

/**
 * Class for handling all the ManagedModel entities on the engine level
 * 
 * Once init() is called, the default behavior is to issue a warning if any
 * attempt is made to incorrectly add/remove an object from/to the WorldEngine3D
 * (e.g. adding an already-added ModelInstance).
 * This behavior can be suppressed through {@link #setEmitWarnings(boolean emitWarnings)}
 * 
 * 
 */
public class ModelManager implements Disposable {

    /**
     * Holds every added model whether or not a WorldEngine3D is attached. init() pushes them all
     * to the engine.
     */
    private final HashSet<ManagedModel> modelSet = new HashSet<ManagedModel>();
    private boolean disposed;
    
    private WorldEngine3D worldEngine3D;
    
    private boolean emitWarnings;
    
    public ModelManager(boolean emitWarnings) {
        this.emitWarnings = emitWarnings;
    }
    
    public ModelManager() {
        this(true);
    }
    
    public void setEmitWarnings(boolean emitWarnings) {
        this.emitWarnings = emitWarnings;
    }
    
    public boolean isEmitWarnings() {
        return emitWarnings;
    }
    
    public boolean isDisposed() {
        return disposed;
    }
    
    /**
     * With requireEngine, also demands that init() was called and no reset() followed.
     */
    private void checkManagerState(boolean requireEngine) {
        if (disposed) {
            throw new IllegalStateException("already disposed");
        }
        if (requireEngine) {
            if (worldEngine3D == null) {
                throw new IllegalStateException("trying to add unmanaged ModelInstance through"
                        + " uninitialized ModelManager");
            }
        }
    }
    
    /**
     * Allowed before init(); the model is only tracked then. A duplicate is still forwarded, so
     * the engine-level warning can fire as well.
     */
    public void add(ManagedModel managedModel) {
        checkManagerState(false);
        
        if (!modelSet.add(managedModel) && emitWarnings) {
            MainLogger.warning("adding a ManagedModel already present in the Engine's modelSet");
        }
        
        if (worldEngine3D != null) {
            add(managedModel.getModelInstance(), managedModel.getShadowFlags());
        }
    }
    
    public void add(ModelInstance modelInstance, ShadowFlags shadowFlags) {
        checkManagerState(true);
        
        if (!worldEngine3D.addModelInstance(modelInstance, shadowFlags) && emitWarnings) {
            MainLogger.warning("adding a ManagedModel already present in the WorldEngine3D");
        }
    }
    
    public void add(ModelInstance modelInstance) {
        checkManagerState(true);
        
        if (!worldEngine3D.addModelInstance(modelInstance) && emitWarnings) {
            MainLogger.warning("adding a ManagedModel already present in the WorldEngine3D");
        }
    }
    
    private void removeFromWorldEngineIfPresent(ManagedModel managedModel) {
        if (worldEngine3D != null) {
            if (!worldEngine3D.removeModelInstance(managedModel.getModelInstance()) && emitWarnings) {
                MainLogger.warning("removing a ManagedModel not present in the WorldEngine3D");
            }
        }
    }
    
    /**
     * 
     * @param managedModel
     * @return true if the given model was actually removed
     */
    public boolean remove(ManagedModel managedModel) {
        // Removes the model from the engine first, if one is attached, then from the set. Returns
        // false only when it was not in the set.
        checkManagerState(false);
        
        removeFromWorldEngineIfPresent(managedModel);
        if (!modelSet.remove(managedModel)) {
            if (emitWarnings) {
                MainLogger.warning("removing a ManagedModel not present in the Engine's modelSet");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Needs an initialized manager and leaves modelSet untouched.
     */
    public void remove(ModelInstance modelInstance) {
        checkManagerState(true);
        
        worldEngine3D.removeModelInstance(modelInstance);
    }
    
    /**
     * Disposes the model only when it really was in this manager. After the manager is disposed,
     * this call only warns.
     */
    public void dispose(ManagedModel managedModel) {
        if (disposed) {
            if (emitWarnings) {
                MainLogger.warning("disposing a ManagedModel after already disposing of ModelManager");
            }
        } else {
            if (remove(managedModel)) {
                managedModel.dispose();
            }
        }
    }
    
    /**
     * Initializes this ModelManager with the given WorldEngine3D,
     * adding all the present ManagedModels to the WorldEngine3D
     * 
     * @param worldEngine3D WorldEngine3D to be initialized with
     */
    public void init(WorldEngine3D worldEngine3D) {
        // A second init() without reset() throws. Return values from the engine are ignored here,
        // so no duplicate warnings appear.
        checkManagerState(false);
        if (this.worldEngine3D != null) {
            throw new IllegalStateException("init() already called on this ModelManager; call reset() first");
        }
        
        this.worldEngine3D = worldEngine3D;
        for (ManagedModel managedModel : modelSet) {
            worldEngine3D.addModelInstance(managedModel.getModelInstance(), managedModel.getShadowFlags());
        }
    }
    
    /**
     * Resets the engine of this ModelManager,
     * removing all the ModelInstances from the WorldEngine3D instance
     * The underlying ManagedModels are still added and can be safely disposed afterwards
     * On the contrary, disposing this ModelManager after this reset can easily result in illegal states!
     */
    public void reset() {
        // Keeps modelSet, so a later init() adds the same models again.
        checkManagerState(false);
        
        for (ManagedModel m: modelSet) {
            removeFromWorldEngineIfPresent(m);
        }
        this.worldEngine3D = null;
    }
    
    /**
     * Disposes all the ManagedModels of this ModelManager (through ManagedModel.dispose())
     * Note that this will also remove all the ModelInstances from the WorldEngine3D instance
     */
    @Override
    public void dispose() {
        // Throws after reset() or a second dispose(), because the engine is required.
        checkManagerState(true);
        
        for (ManagedModel m: modelSet) {
            worldEngine3D.removeModelInstance(m.getModelInstance());
        }
        // Walks a copy, so a ManagedModel.dispose() override that calls back into remove() does
        // not break the loop.
        for (ManagedModel m: (HashSet<ManagedModel>) modelSet.clone()) {
            m.dispose();
        }
        disposed = true;
    }
}
