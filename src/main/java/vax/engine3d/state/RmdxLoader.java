/*
 * Loads ModelEx assets for the libGDX AssetManager from files that hold a ModelDataEx serialized
 * with the application's shared Kryo instance. It also offers static helpers that read and write
 * that data raw or through the application's shared Deflater and Inflater. All asset work happens
 * in loadSync: it picks a file handle and a texture provider from the parameters or the loader's
 * defaults, deserializes with load(FileHandle) and wraps the result in a ModelEx. The stream
 * helpers leave the streams they receive open, while the FileHandle variants open and close their
 * own file stream.
 */
package vax.engine3d.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import vax.app.VaxApp;
import vax.engine3d.ModelEx;
import vax.sys.MainLogger;
import vax.util.FileHandleResolverProvider;

/** <code>RmdxLoader</code> is an {@link AsynchronousAssetLoader} general purpose RMDX/RMDZ model file loader.<br>
 * See {@link ModelEx} */
public class RmdxLoader extends AsynchronousAssetLoader<ModelEx, RmdxLoader.RmdxLoaderParameters> {

    public static final String FILE_EXTENSION = ".rmdx";
    public static final String FILE_EXTENSION_ZIP = ".rmdz";

    /**
     * Loader-wide fallback provider; it stays null with the first two constructors, and then each
     * load must supply one in its parameters or loadSync throws.
     */
    private TextureProvider textureProvider;

    public RmdxLoader() {
	this(FileHandleResolverProvider.internal());
    }

    public RmdxLoader(FileHandleResolver resolver) {
	super(resolver);
    }

    public RmdxLoader(FileHandleResolver resolver, TextureProvider textureProvider) {
	super(resolver);
	this.textureProvider = textureProvider;
    }

    /** @return The default TextureProvider which will be used */
    public TextureProvider getTextureProvider() {
	return textureProvider;
    }

    /** Sets the default TextureProvider which will be used to provide textures for newly loaded models (if the parameters for
     * {@link #loadSync(AssetManager, String, FileHandle, RmdxLoaderParameters)} don't specify it). */
    public void setTextureProvider(TextureProvider textureProvider) {
	this.textureProvider = textureProvider;
    }

    /**
     * Intentionally empty: reading and deserialization happen in loadSync.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, RmdxLoaderParameters parameter) {
    }

    /**
     * Inputs are chosen in order: the parameter's provider and file handle come first, then the
     * loader's provider and resolve(fileName). The file argument passed in is not used. With no
     * provider at all it throws before reading anything, and the data is read in the uncompressed
     * format through load(FileHandle).
     */
    @Override
    public ModelEx loadSync(AssetManager manager, String fileName, FileHandle file, RmdxLoaderParameters parameter) {
	TextureProvider tp;
	FileHandle fh;
	if (parameter == null) {
	    tp = textureProvider;
	    fh = resolve(fileName);
	} else {
	    tp = parameter.mtlAssetProvider; // model-specific must override global
	    if (tp == null) {
		tp = textureProvider;
	    }
	    fh = parameter.fileHandle;
	    if (fh == null) {
		fh = resolve(fileName);
	    }
	}
	if (tp == null) {
	    throw new UnsupportedOperationException("can't load RMDX model without implicit (passed in constructor) or explicit (passed in RmdxLoaderParameters) TextureProvider instance");
	}
	final ModelEx mx = new ModelEx(load(fh), tp);

	// An empty model is still returned and only logged as a warning, so callers get a ModelEx even
	// when the file held no geometry.
	if (mx.meshes.size == 0 || mx.meshParts.size == 0 || mx.nodes.size == 0) {
	    MainLogger.warning("model '", fileName, "' has no meshes, meshParts or nodes!");
	} else {
	    MainLogger.debug("model '", fileName, "' loaded successfully.");
	}

	return mx;
    }

    /**
     * Null tells the AssetManager there is nothing to load first; textures come from the provider
     * given to ModelEx instead.
     */
    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, RmdxLoaderParameters parameter) {
	return null;
    }

    /**
     * Reads one ModelDataEx from the stream's current position. Neither the Kryo Input nor the
     * stream is closed here, so the caller owns the stream.
     */
    public static ModelDataEx load(InputStream inputStream) {
	Input input = new Input(inputStream);
	return VaxApp.getKryoEx().readObject(input, ModelDataEx.class);
    }

    /**
     * The stream is closed in finally whether or not reading succeeded, and an IOException from
     * closing is rethrown unchecked.
     */
    public static ModelDataEx load(FileHandle fileHandle) {
	InputStream stream = fileHandle.read();
	try {
	    return load(stream);
	} finally {
	    try {
		stream.close();
	    } catch (IOException ex) {
		throw new RuntimeException(ex);
	    }
	}
    }

    /**
     * The Inflater is shared across the application, so whatever an earlier read left in it is
     * reset before reuse. Only the file stream is closed here; the inflater is not ended.
     */
    public static ModelDataEx loadZip(FileHandle fileHandle) {
	Inflater inflater = VaxApp.getInflater();
	inflater.reset();
	InputStream stream = fileHandle.read();
	try {
	    // Bytes are inflated as Kryo pulls them, so the file must hold the compressed form that
	    // saveZip writes.
	    return load(new InflaterInputStream(stream, inflater));
	} finally {
	    try {
		stream.close();
	    } catch (IOException ex) {
		throw new RuntimeException(ex);
	    }
	}
    }

    /**
     * The flush pushes Kryo's buffered bytes into outputStream; without it the tail of the data
     * could stay in the Output buffer. The stream itself stays open for the caller.
     */
    public static void save(OutputStream outputStream, ModelDataEx md) {
	Output output = new Output(outputStream);
	VaxApp.getKryoEx().writeObject(output, md);
	output.flush();
    }

    public static void save(FileHandle fileHandle, ModelDataEx md) {
	// write(false) truncates any existing file instead of appending to it.
	OutputStream stream = fileHandle.write(false);
	try {
	    save(stream, md);
	} finally {
	    try {
		stream.close();
	    } catch (IOException ex) {
		throw new RuntimeException(ex);
	    }
	}
    }

    public static void saveZip(FileHandle fileHandle, ModelDataEx md) {
	// The Deflater is shared in the same way as the Inflater in loadZip and is reset before use.
	// The deflate stream is finished before the file closes, so the compressed data is complete.
	Deflater deflater = VaxApp.getDeflater();
	deflater.reset();
	OutputStream stream = fileHandle.write(false);
	try {
	    DeflaterOutputStream deflaterStream = new DeflaterOutputStream(stream, deflater);
	    save(deflaterStream, md);
	    deflaterStream.finish();
	} catch (IOException ex) {
	    throw new RuntimeException(ex);
	} finally {
	    try {
		stream.close();
	    } catch (IOException ex) {
		throw new RuntimeException(ex);
	    }
	}
    }

    /**
     * Per-load overrides: either field may be left null to fall back to the loader's texture
     * provider or to resolving the asset file name. The provider field is used as the model's
     * TextureProvider.
     */
    public static class RmdxLoaderParameters extends AssetLoaderParameters<ModelEx> {

	public MtlAssetProvider mtlAssetProvider;
	public FileHandle fileHandle;

	public RmdxLoaderParameters() {
	}

	public RmdxLoaderParameters(MtlAssetProvider mtlAssetProvider, FileHandle fileHandle) {
	    this.mtlAssetProvider = mtlAssetProvider;
	    this.fileHandle = fileHandle;
	}
    }

    // STATIC UTILITY

    public static FileHandle getRmdxFileHandle(FileHandle objFileHandle) {
	// Appends the extension to the full name, existing extension included, in the same directory;
	// for example, box.obj maps to box.obj.rmdx.
	return objFileHandle.sibling(objFileHandle.name() + RmdxLoader.FILE_EXTENSION);
    }

    /**
     * Runs the benchmark on the settings menu model with 10000 iterations per phase.
     */
    public static void benchmark() {
	benchmark(VaxApp.getPathProvider().getMenuPath() + "SettingsMenu.obj", 10000);
    }

    /**
     * Compares timings only through log timestamps. First the serialized file (filename plus the
     * RMDX extension) is read iterations times, then the OBJ source is parsed as many times.
     * Results are discarded, and both files must exist as internal files.
     */
    public static void benchmark(final String filename, final int iterations) {

	final FileHandle fh = Gdx.files.internal(filename);
	final FileHandle fhRaw = Gdx.files.internal(filename + ".rmdx");

	MainLogger.log("raw MD started...");
	for (int i = 0; i < iterations; ++i) {
	    load(fhRaw);
	}
	MainLogger.log("raw MD finished...");
	MainLogger.log("OBJ started...");
	for (int i = 0; i < iterations; ++i) {
	    VaxApp.getObjLoader().loadModelDataEx(fh, false, VaxApp.getMenuAssetProvider());
	}
	MainLogger.log("OBJ finished.");
    }
}
