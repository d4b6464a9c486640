package vax.engine3d.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import vax.app.VaxApp;
import vax.engine3d.LoadingManager;
import vax.engine3d.TextureQuality;
import vax.libgdx.GdxHashMap;

/**
 * Loads materials from mtl files with {@link MtlLoader} and their textures through an
 * {@link AssetManagerEx}.
 *
 */
public abstract class MtlAssetProvider implements TextureProvider, MtlLoader.MtlProvider,
        LoadingManager.Managable, Disposable {
    private boolean disposed;
    protected final AssetManagerEx assetManager = new AssetManagerEx();
    private final GdxHashMap<String, ModelMaterial> mtlDef;
 
    /**
     * Textures are only queued here; they are loaded when a getter or load calls finishLoading.
     * Materials without textures are skipped.
     */
    public MtlAssetProvider(GdxHashMap<String, ModelMaterial> materialMap,
            TextureLoader.TextureParameter textureParameter) {
        mtlDef = materialMap;
 
        for (ModelMaterial mm : mtlDef.gdxValues()) {
            if (mm.textures != null) {
                for (ModelTexture mt : mm.textures) {
                    assetManager.load(mt.fileName, Texture.class, textureParameter);
                }
            }
        }
    }
    
    public MtlAssetProvider(String internalFileName) {
        this(Gdx.files.internal(internalFileName));
    }
    
    public MtlAssetProvider(String internalFileName, Texture.TextureWrap textureWrap) {
        this(Gdx.files.internal(internalFileName), textureWrap);
    }
    
    public MtlAssetProvider(String internalFileName, TextureQuality textureQuality) {
        this(Gdx.files.internal(internalFileName), textureQuality);
    }
    
    public MtlAssetProvider(String internalFileName, TextureLoader.TextureParameter textureParameter) {
        this(Gdx.files.internal(internalFileName), textureParameter);
    }

    /**
     * Texture quality is read from user settings once, at construction; later changes need
     * setTextureQuality.
     */
    public MtlAssetProvider(FileHandle fileHandle) {
        this(MtlLoader.load(fileHandle),
                VaxApp.getUserSettings().getTextureQuality().createTextureParameter());
    }
    
    public MtlAssetProvider(FileHandle fileHandle, Texture.TextureWrap textureWrap) {
        this(MtlLoader.load(fileHandle),
                VaxApp.getUserSettings().getTextureQuality().createTextureParameter(textureWrap));
    }
    
    public MtlAssetProvider(FileHandle fileHandle, TextureQuality textureQuality) {
        this(MtlLoader.load(fileHandle), textureQuality.createTextureParameter());
    }
    
    public MtlAssetProvider(FileHandle fileHandle, TextureLoader.TextureParameter textureParameter) {
        this(MtlLoader.load(fileHandle), textureParameter);
    }
    
    private void checkDisposed() {
        if (disposed) throw new IllegalStateException("already disposed");
    }
    
    @Override
    public GdxHashMap<String, ModelMaterial> get(FileHandle fileHandle) {
        return mtlDef;
    }
    
    /**
     * Gets first texture of material by it's id, which is name of the material in the {@code .mtl}
     * file. Throws {@code IllegalArgumentException} if there is no such material.
     *
     * @param id string with id name
     * @return loaded texture of material
     */
    public Texture getMaterialTexture(String id) {
        return getMaterialTexture(id, 0);
    }
    
    /**
     * Gets texture by its id and internal index. If material with certain id is not found
     * throws {@code IllegalArgumentException}.
     *
     * @param id string with id name
     * @param textureIndex integer index of texture
     * @return loaded texture from the {@code .mtl} file
     */
    public Texture getMaterialTexture(String id, int textureIndex) {
        ModelMaterial mat = mtlDef.get(id);
        if (mat == null) throw new IllegalArgumentException("unknown material id '" + id + "'");
        
        // Blocks until every queued texture is loaded, so the first call may stall.
        assetManager.finishLoading();
        // An index past the material's texture list throws from Array.get.
        return assetManager.get(mat.textures.get(textureIndex).fileName);
    }
    
    private Array<Texture> tmpTextureArr;
    
    public void setTextureQuality(TextureQuality textureQuality) {
        // The scratch array is reused across calls and cleared afterwards so it holds no texture
        // references.
        if (tmpTextureArr == null) tmpTextureArr = new Array<Texture>(mtlDef.size());
        for (Texture tex : assetManager.getAll(Texture.class, tmpTextureArr)) {
            textureQuality.applyTo(tex);
        }
        tmpTextureArr.clear();
    }
 
    @Override
    public Texture load(String fileName) {
        assetManager.finishLoading();
        return assetManager.get(fileName);
    }
 
    @Override
    public void dispose() {
        checkDisposed();
        assetManager.dispose();
        disposed = true;
    }
}
