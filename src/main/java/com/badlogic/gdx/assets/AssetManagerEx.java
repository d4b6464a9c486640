package com.badlogic.gdx.assets;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g3d.Model;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import vax.engine3d.ModelEx;
import vax.engine3d.state.ObjLoader;
import vax.engine3d.state.RmdxLoader;
import vax.util.FileHandleResolverProvider;

/**
 * AssetManager that resolves internal paths and loads the game's model formats: RMDX as ModelEx,
 * and OBJ through the game's ObjLoader. It lives in libGDX's package to reach the package-private
 * executor, which shutdownThreads() disposes for every instance still alive.
 */
public class AssetManagerEx extends AssetManager {
	/**
	 * Weak, so managers that are dropped without dispose() do not stay reachable from here.
	 */
	private static final Set<AssetManagerEx> instances = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<AssetManagerEx, Boolean>()));

	public AssetManagerEx() {
		super(FileHandleResolverProvider.internal());
		final FileHandleResolver resolver = getFileHandleResolver();
		setLoader(ModelEx.class, new RmdxLoader(resolver));
		setLoader(Model.class, ".obj", new ObjLoader(resolver));
		instances.add(this);
	}

	/**
	 * Stops the loader threads of all instances. Called once at shutdown; the managers must not load
	 * anything afterwards.
	 */
	public static void shutdownThreads() {
		synchronized (instances) {
			for (final AssetManagerEx assetManager : instances)
				assetManager.executor.dispose();
		}
	}
}
