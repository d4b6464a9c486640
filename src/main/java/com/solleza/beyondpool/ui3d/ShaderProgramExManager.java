/*
 * Loads shader programs by logical name. The constructor reads a JSON map of names to shader file
 * names and queues each file on its own asset manager. Loading is driven from outside through the
 * descriptor; only its completion callback fills the lookup map. Before that callback, or for an
 * unknown name, getShaderProgramEx returns null.
 */
package com.solleza.beyondpool.ui3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import vax.app.VaxApp;
import vax.engine3d.LoadingManager;
import vax.engine3d.ShaderProgramEx;
import vax.engine3d.ShaderProgramExLoader;
import vax.state.StateUtils;
import vax.util.LoadCompletionListener;

public class ShaderProgramExManager implements LoadingManager.Managable, Disposable {
	private static final String ASSET_NAME = "ShaderPrograms";

	private final AssetManagerEx assetManager = new AssetManagerEx();
	private final HashMap<String, ShaderProgramEx> spShaderMap = new HashMap<String, ShaderProgramEx>();
	/**
	 * Logical name to file name relative to the shader path, read once from ShaderPrograms.json.
	 */
	private final HashMap<String, String> spNameMap;

	
	@SuppressWarnings("unchecked")
	public ShaderProgramExManager() {
		assetManager.setLoader(ShaderProgramEx.class, new ShaderProgramExLoader());

		// The raw HashMap read from JSON is cast to String to String entries, which is why
		// unchecked warnings are suppressed.
		spNameMap = StateUtils.fromJSON(HashMap.class, Gdx.files.internal(VaxApp.getPathProvider().getShaderPath() + "ShaderPrograms.json"));
		for (final String s : spNameMap.values()) 
			assetManager.load(VaxApp.getPathProvider().getShaderPath() + s, ShaderProgramEx.class);
	}

	public ShaderProgramEx getShaderProgramEx(final String name) { 
		return spShaderMap.get(name); 
	}
	
	@Override
	public LoadingManager.Descriptor createDescriptor() {
		// The callback resolves each file name under the same path prefix used when queuing, so
		// both places must build the path identically.
		return new LoadingManager.Descriptor(assetManager, ASSET_NAME, new LoadCompletionListener() {
			@Override
			public void onLoadComplete() {
				for (final Map.Entry<String, String> e : spNameMap.entrySet()) 
					spShaderMap.put(e.getKey(), assetManager.get(VaxApp.getPathProvider().getShaderPath() + e.getValue(), ShaderProgramEx.class));
			}		
		}, Color.CYAN);
	}

	@Override
	public void dispose() {
		assetManager.dispose();
	}
}
