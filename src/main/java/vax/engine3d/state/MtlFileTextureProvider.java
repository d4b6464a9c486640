/*
 * Loads an .mtl material definition when constructed, creates one Texture for each distinct
 * texture filename named in its materials, and hands those textures out by filename through load
 * until dispose releases them. After dispose, getMtlDef, load and a second dispose throw
 * IllegalStateException.
 */
package vax.engine3d.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.Disposable;

import java.io.IOException;

import vax.libgdx.GdxHashMap;

/**
 * Implementation of {@link TextureProvider} which manually loads textures by the filenames
 * in the materials of an {@code .mtl} file, stores them in a map by filename and disposes them
 * when this TextureProvider is disposed.
 */
public class MtlFileTextureProvider implements TextureProvider, Disposable {
    private boolean disposed;
    /**
     * Keyed by texture filename, so a file named by several materials maps to one shared Texture.
     */
    private final GdxHashMap<String, Texture> filenameMap = new GdxHashMap<String, Texture>();
    private final GdxHashMap<String, ModelMaterial> mtlDef;
    
    public MtlFileTextureProvider(String mtlFilename) throws IOException {
        mtlDef = MtlLoader.load(Gdx.files.internal(mtlFilename));
        for (ModelMaterial mm : mtlDef.values()) {
            for (ModelTexture mt : mm.textures) {
                // Skipping names already present keeps one Texture per file; otherwise a repeated
                // filename would replace the earlier Texture in the map, and dispose would never
                // reach the replaced one.
                if (!filenameMap.containsKey(mt.fileName)) {
                    filenameMap.put(mt.fileName, new Texture(Gdx.files.internal(mt.fileName)));
                }
            }
        }
    }
    
    private void checkDisposed() {
        if (disposed) throw new IllegalStateException("already disposed");
    }
    
    public GdxHashMap<String, ModelMaterial> getMtlDef() {
        checkDisposed();
        return mtlDef;
    }
    
    public GdxHashMap<String, Texture> getFilenameMap() {
        return filenameMap;
    }
    
    @Override
    public Texture load(String fileName) {
        checkDisposed();
        return filenameMap.get(fileName);
    }
    
    @Override
    public void dispose() {
        checkDisposed();
        // Each Texture is disposed once, because the map keys are distinct filenames.
        for (Texture t : filenameMap.values()) {
            t.dispose();
        }
        disposed = true;
    }
}
