package vax.engine3d;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;

import vax.engine3d.state.ModelDataEx;

/** Model that can also be built from a {@link ModelDataEx}; dispose() disposes everything, textures included. */
public class ModelEx extends Model {
	public ModelEx() {}
	
	public ModelEx(ModelData modelData, TextureProvider textureProvider) {
		super(modelData, textureProvider);
	}
	
	public ModelEx(ModelDataEx modelDataEx, TextureProvider textureProvider) {
		super(modelDataEx, textureProvider);
	}
}
