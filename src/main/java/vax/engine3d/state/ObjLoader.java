package vax.engine3d.state;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import vax.engine3d.ModelEx;
import vax.libgdx.GdxHashMap;
import vax.util.FileHandleResolverProvider;

/**
 * Wavefront OBJ loader (modelled on libGDX's g3d.loader.ObjLoader) producing {@link ModelDataEx}.
 * Every {@code o}/{@code g} group with faces becomes one node in file order, with an identity
 * transform, one part and one mesh, all named after the group verbatim (faces before the first
 * group form the group "default"). Faces are fanned into indexed triangles (short indices, equal
 * vertices shared), with Position, Normal if any and TexCoords0 if any (see
 * {@link VertexAttributeUtils}). A group takes the material active at its first face; a
 * material name the mtl does not define gets a white material of that name.
 */
public class ObjLoader extends ModelLoader<ObjLoader.ObjLoaderParameters> {
	private static final String DEFAULT_NAME = "default";

	private boolean generateRmdx;

	public ObjLoader() {
		this(FileHandleResolverProvider.internal());
	}

	public ObjLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	/**
	 * When set, every parsed file is also saved as RMDX (e.g. "a.obj.rmdx" beside "a.obj"); an
	 * internal file's copy is written to the same path as a local file.
	 */
	public void setGenerateRmdx(boolean generateRmdx) {
		this.generateRmdx = generateRmdx;
	}

	@Override
	public ModelDataEx loadModelData(FileHandle fileHandle, ObjLoaderParameters parameters) {
		if (parameters == null) return loadModelDataEx(fileHandle, false, null);
		return loadModelDataEx(fileHandle, parameters.invertV, parameters.mtlProvider);
	}

	/**
	 * With a provider, materials come from {@code provider.get(mtllib file)} (null if the OBJ names
	 * none), otherwise from the mtllib file. Only the materials the nodes use are included, each
	 * once. Errors are thrown unchecked.
	 *
	 * @param invertV whether texture coordinates v become 1 - v
	 */
	public ModelDataEx loadModelDataEx(final FileHandle file, final boolean invertV,
			final MtlLoader.MtlProvider mtlProvider) {
		final FloatArray verts = new FloatArray(300), norms = new FloatArray(300), uvs = new FloatArray(200);
		final Array<Group> groups = new Array<Group>();
		final IntArray face = new IntArray();
		Group group = null;
		String materialName = DEFAULT_NAME;
		FileHandle mtlFile = null;

		final BufferedReader reader = file.reader(4096, "UTF-8");
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				final String[] tokens = line.trim().split("\\s+");
				final String key = tokens[0];
				if (key.equals("v")) {
					verts.add(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
				} else if (key.equals("vn")) {
					norms.add(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
				} else if (key.equals("vt")) {
					final float v = Float.parseFloat(tokens[2]);
					uvs.add(Float.parseFloat(tokens[1]), invertV ? 1 - v : v);
				} else if (key.equals("f")) {
					if (group == null) group = getGroup(groups, DEFAULT_NAME);
					if (group.materialName == null) group.materialName = materialName;
					// corners as (v, vt, vn) triples, -1 where absent; the polygon becomes a fan
					face.clear();
					for (int i = 1; i < tokens.length; i++) {
						final String[] parts = tokens[i].split("/");
						face.add(getIndex(parts[0], verts.size / 3),
								parts.length > 1 ? getIndex(parts[1], uvs.size / 2) : -1,
								parts.length > 2 ? getIndex(parts[2], norms.size / 3) : -1);
					}
					for (int i = 6; i < face.size; i += 3) {
						group.corners.addAll(face, 0, 3);
						group.corners.addAll(face, i - 3, 6);
					}
				} else if (key.equals("o") || key.equals("g")) {
					group = getGroup(groups, tokens.length > 1 ? tokens[1] : DEFAULT_NAME);
				} else if (key.equals("usemtl")) {
					materialName = tokens.length > 1 ? tokens[1] : DEFAULT_NAME;
				} else if (key.equals("mtllib")) {
					mtlFile = file.parent().child(tokens[1]);
				}
			}
		} catch (IOException ex) {
			throw new GdxRuntimeException("error reading " + file, ex);
		} finally {
			StreamUtils.closeQuietly(reader);
		}

		final GdxHashMap<String, ModelMaterial> mtlDef = mtlProvider != null ? mtlProvider.get(mtlFile)
				: mtlFile != null ? MtlLoader.load(mtlFile) : null;
		final HashSet<String> usedMaterials = new HashSet<String>();
		final HashMap<Long, Integer> vertexMap = new HashMap<Long, Integer>();
		final ModelDataEx data = new ModelDataEx();
		for (final Group g : groups) {
			final IntArray corners = g.corners;
			if (corners.size == 0) continue;
			boolean hasNorms = false, hasUVs = false;
			for (int i = 0; i < corners.size; i += 3) {
				hasUVs |= corners.get(i + 1) >= 0;
				hasNorms |= corners.get(i + 2) >= 0;
			}
			final FloatArray vertices = new FloatArray(corners.size * 8 / 3);
			final short[] indices = new short[corners.size / 3];
			vertexMap.clear();
			for (int i = 0; i < corners.size; i += 3) {
				final int v = corners.get(i), vt = corners.get(i + 1), vn = corners.get(i + 2);
				final Long vertexKey = ((long) v << 42) | ((long) (vt + 1) << 21) | (vn + 1);
				Integer index = vertexMap.get(vertexKey);
				if (index == null) {
					index = vertexMap.size();
					// short indices are read unsigned by GL and Bullet
					if (index > 0xFFFF) throw new GdxRuntimeException("group '" + g.name + "' of " + file + " has over 65536 vertices");
					vertexMap.put(vertexKey, index);
					addElement(vertices, verts, v, 3);
					if (hasNorms) addElement(vertices, norms, vn, 3);
					if (hasUVs) addElement(vertices, uvs, vt, 2);
				}
				indices[i / 3] = (short) index.intValue();
			}

			final ModelMeshPart meshPart = new ModelMeshPart();
			meshPart.id = g.name;
			meshPart.indices = indices;
			meshPart.primitiveType = GL20.GL_TRIANGLES;
			final VertexAttributes vattr = VertexAttributeUtils.getVertexAttributes(hasNorms, hasUVs);
			final ModelMesh mesh = new ModelMesh();
			mesh.id = g.name;
			mesh.attributes = new VertexAttribute[vattr.size()];
			for (int i = 0; i < mesh.attributes.length; i++) {
				// copies: the shared instances' offsets change with each VertexAttributes built on them
				mesh.attributes[i] = vattr.get(i).copy();
			}
			mesh.vertices = vertices.toArray();
			mesh.parts = new ModelMeshPart[] {meshPart};
			data.meshes.add(mesh);

			final ModelNodePart nodePart = new ModelNodePart();
			nodePart.meshPartId = meshPart.id;
			nodePart.materialId = g.materialName;
			final ModelNode node = new ModelNode();
			node.id = g.name;
			node.meshId = mesh.id;
			node.translation = new Vector3();
			node.rotation = new Quaternion();
			node.scale = new Vector3(1, 1, 1);
			node.parts = new ModelNodePart[] {nodePart};
			data.nodes.add(node);

			if (usedMaterials.add(g.materialName)) {
				ModelMaterial mm = mtlDef == null ? null : mtlDef.get(g.materialName);
				if (mm == null) {
					mm = new ModelMaterial();
					mm.id = g.materialName;
					mm.diffuse = new Color(Color.WHITE);
					mm.textures = new Array<ModelTexture>(0);
				}
				data.materials.add(mm);
			}
		}

		if (generateRmdx) {
			FileHandle rmdx = RmdxLoader.getRmdxFileHandle(file);
			if (rmdx.type() == Files.FileType.Internal) rmdx = Gdx.files.local(rmdx.path());
			RmdxLoader.save(rmdx, data);
		}
		return data;
	}

	/**
	 * Parses the file as {@link ModelLoader} does, but declares no texture dependencies when the
	 * parameters give a TextureProvider, which then owns the textures.
	 */
	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ObjLoaderParameters parameters) {
		final Array<AssetDescriptor> deps = super.getDependencies(fileName, file, parameters);
		if (parameters != null && parameters.textureProvider != null) deps.clear();
		return deps;
	}

	/**
	 * With a TextureProvider in the parameters the model is a {@link ModelEx} built with it, and its
	 * textures are taken out of the model's disposables; otherwise as in {@link ModelLoader}.
	 */
	@Override
	public Model loadSync(AssetManager manager, String fileName, FileHandle file, ObjLoaderParameters parameters) {
		if (parameters == null || parameters.textureProvider == null) {
			return super.loadSync(manager, fileName, file, parameters);
		}
		ModelData data = null;
		synchronized (items) {
			for (int i = 0; i < items.size; i++) {
				if (items.get(i).key.equals(fileName)) {
					data = items.removeIndex(i).value;
					break;
				}
			}
		}
		if (data == null) return null;
		final ModelEx model = new ModelEx(data, parameters.textureProvider);
		final Iterator<Disposable> disposables = model.getManagedDisposables().iterator();
		while (disposables.hasNext()) {
			if (disposables.next() instanceof Texture) disposables.remove();
		}
		return model;
	}

	private static Group getGroup(final Array<Group> groups, final String name) {
		// a group named again later continues the earlier one
		for (final Group group : groups) {
			if (group.name.equals(name)) return group;
		}
		final Group group = new Group(name);
		groups.add(group);
		return group;
	}

	/** OBJ indices are 1-based; negative ones count back from the last element read. */
	private static int getIndex(final String index, final int size) {
		if (index.length() == 0) return -1;
		final int idx = Integer.parseInt(index);
		return idx < 0 ? size + idx : idx - 1;
	}

	/** Appends element {@code index} of {@code src}, or zeros if it is -1. */
	private static void addElement(final FloatArray dst, final FloatArray src, final int index, final int count) {
		for (int i = 0; i < count; i++) {
			dst.add(index < 0 ? 0 : src.get(index * count + i));
		}
	}

	private static class Group {
		final String name;
		String materialName;
		final IntArray corners = new IntArray(300);

		Group(final String name) {
			this.name = name;
		}
	}

	/**
	 * Both providers may be null: materials then come from the mtllib file and textures from the
	 * asset manager, as in {@link ModelLoader}.
	 */
	public static class ObjLoaderParameters extends ModelLoader.ModelParameters {
		public TextureProvider textureProvider;
		public MtlLoader.MtlProvider mtlProvider;
		public boolean invertV;

		public ObjLoaderParameters() {
		}

		public ObjLoaderParameters(TextureProvider textureProvider, MtlLoader.MtlProvider mtlProvider,
				boolean invertV) {
			this.textureProvider = textureProvider;
			this.mtlProvider = mtlProvider;
			this.invertV = invertV;
		}
	}
}
