package vax.engine3d.state;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;

import vax.libgdx.GdxHashMap;

/**
 * Reads {@code .mtl} files (modelled on the MtlLoader in libGDX's ObjLoader). Materials are keyed
 * by their {@code newmtl} name, used verbatim as {@link ModelMaterial#id}; {@code Kd}, {@code Ka},
 * {@code Ks}, {@code Ns}, {@code d} and {@code map_Kd} are read.
 */
public class MtlLoader {

	/** Supplies the materials of the mtl file an OBJ file names (the file is null if it names none). */
	public interface MtlProvider {
		GdxHashMap<String, ModelMaterial> get(FileHandle fileHandle);
	}

	// STATIC UTILITY

	/**
	 * Every material gets a (possibly empty) texture array; a texture's file name is its path
	 * relative to the mtl file's folder, e.g. "data/graphics/menu/white.png". Read errors are
	 * rethrown unchecked.
	 */
	public static GdxHashMap<String, ModelMaterial> load(final FileHandle mtlFile) {
		final GdxHashMap<String, ModelMaterial> materials = new GdxHashMap<String, ModelMaterial>();
		final BufferedReader reader = mtlFile.reader(4096, "UTF-8");
		try {
			ModelMaterial mm = null;
			String line;
			while ((line = reader.readLine()) != null) {
				final String[] tokens = line.trim().split("\\s+");
				final String key = tokens[0].toLowerCase();
				if (key.equals("newmtl")) {
					mm = new ModelMaterial();
					mm.id = tokens.length > 1 ? tokens[1] : "default";
					mm.diffuse = new Color(Color.WHITE);
					mm.textures = new Array<ModelTexture>(1);
					materials.put(mm.id, mm);
				} else if (mm == null) {
					// comments and blank lines; statements before the first newmtl are ignored
				} else if (key.equals("kd")) {
					mm.diffuse = parseColor(tokens);
				} else if (key.equals("ka")) {
					mm.ambient = parseColor(tokens);
				} else if (key.equals("ks")) {
					mm.specular = parseColor(tokens);
				} else if (key.equals("ns")) {
					mm.shininess = Float.parseFloat(tokens[1]);
				} else if (key.equals("d")) {
					mm.opacity = Float.parseFloat(tokens[1]);
				} else if (key.equals("map_kd")) {
					final ModelTexture mt = new ModelTexture();
					mt.usage = ModelTexture.USAGE_DIFFUSE;
					// the file name is the last token; options like "-s 1 1 1" may precede it
					mt.fileName = mtlFile.parent().child(tokens[tokens.length - 1]).path();
					mm.textures.add(mt);
				}
			}
		} catch (IOException ex) {
			throw new GdxRuntimeException("error reading " + mtlFile, ex);
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		return materials;
	}

	private static Color parseColor(final String[] tokens) {
		return new Color(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]),
				Float.parseFloat(tokens[3]), 1);
	}

	private MtlLoader() {
		throw new UnsupportedOperationException();
	}
}
