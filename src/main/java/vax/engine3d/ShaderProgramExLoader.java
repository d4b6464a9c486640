/*
 * AssetManager loader that builds shader programs synchronously, with no dependencies.
 */
package vax.engine3d;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import vax.util.FileHandleResolverProvider;

public class ShaderProgramExLoader extends SynchronousAssetLoader<ShaderProgramEx, AssetLoaderParameters<ShaderProgramEx>>
{
	public ShaderProgramExLoader()
	{
		super(FileHandleResolverProvider.internal());
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<ShaderProgramEx> parameter)
	{
		return null;
	}

	@Override
	public ShaderProgramEx load(AssetManager assetManager, String fileName, FileHandle file, AssetLoaderParameters<ShaderProgramEx> parameter)
	{
		// The asset name is a base path without extension: shaders/basic loads
		// shaders/basic.vertex.glsl and shaders/basic.fragment.glsl, and a failed compile throws
		// with the log.
		return new ShaderProgramEx(fileName);
	}
}
