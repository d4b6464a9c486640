package vax.engine3d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.Disposable;

import vax.engine3d.state.ModelDataEx;

/** Like {@link ModelEx} but does not dispose textures. */
public class ThinModel extends ModelEx {
	public ThinModel() {}
	
	public ThinModel(ModelData modelData, TextureProvider textureProvider) {
		super(modelData, textureProvider);
	}
	
	public ThinModel(ModelDataEx modelDataEx, TextureProvider textureProvider) {
		super(modelDataEx, textureProvider);
	}
	
	@Override
	public void dispose() {
		// Textures stay alive, so whoever supplies them must dispose them.
		for (Disposable disposable : disposables) {
			if (!(disposable instanceof Texture)) disposable.dispose();
		}
	}
	
	/** Remove all textures from the disposables array to prevent them from being disposed by {@link #dispose()}. */
	public void unmanageTextures() {
		// Walks backwards so removeIndex never shifts an element not yet visited.
		for (int i = disposables.size - 1; i >= 0; --i) {
			if (disposables.get(i) instanceof Texture) disposables.removeIndex(i);
		}
	}
}
