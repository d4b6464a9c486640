package vax.util;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * Resolves every name to null, for loaders that read no file.
 */
public class NullFileHandleResolver implements FileHandleResolver {
	private static final NullFileHandleResolver instance = new NullFileHandleResolver();

	public static NullFileHandleResolver getInstance() {
		return instance;
	}

	@Override
	public FileHandle resolve(final String fileName) {
		return null;
	}

	private NullFileHandleResolver() {
	}
}
