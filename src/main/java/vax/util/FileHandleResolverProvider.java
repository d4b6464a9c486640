/*
 * Hands out one shared libGDX FileHandleResolver per file type. Each is created lazily on first
 * request and cached in a static field. getFileHandleResolver maps a Files.FileType to the
 * matching accessor, so repeated requests for one type return the same resolver.
 */
package vax.util;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ClasspathFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;

public class FileHandleResolverProvider {
	private static FileHandleResolver absolute, classpath, external, internal, local;
	
	public static FileHandleResolver getFileHandleResolver(final Files.FileType fileType) {
		FileHandleResolver resolver;
		// A null fileType makes the enum switch throw NullPointerException. The default branch
		// covers any constant not listed here.
		switch(fileType) {
		case Absolute: resolver = absolute(); break;
		case Classpath: resolver = classpath(); break;
		case External: resolver = external(); break;
		case Internal: resolver = internal(); break;
		case Local: resolver = local(); break;
		default: throw new IllegalArgumentException("unknown fileType '" + fileType + "'");
		}
		return resolver;
	}
	
	public static FileHandleResolver absolute() {
		if(absolute == null) absolute = new AbsoluteFileHandleResolver();
		return absolute;
	}
	public static FileHandleResolver classpath() {
		if(classpath == null) classpath = new ClasspathFileHandleResolver();
		return classpath;
	}
	public static FileHandleResolver external() {
		if(external == null) external = new ExternalFileHandleResolver();
		return external;
	}
	public static FileHandleResolver internal() {
		if(internal == null) internal = new InternalFileHandleResolver();
		return internal;
	}
	public static FileHandleResolver local() {
		if(local == null) local = new LocalFileHandleResolver();
		return local;
	}
	
	/**
	 * Throwing here blocks instantiation, even through reflection, because the class only holds
	 * static methods.
	 */
	private FileHandleResolverProvider() {
		throw new UnsupportedOperationException();
	}
}
