/*
 * Converts objects to and from JSON through one shared libGDX Json instance, whose reads and
 * pretty-printing are synchronized on the class. The file helpers build on toJSON, defaulting to
 * local storage and overwriting.
 */
package vax.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import vax.sys.MainLogger;
import vax.util.MiscUtils;

public class StateUtils {
	public static final Json json = new Json();

	static {
		// Standard JSON output with quoted names, and no prototype comparison, so fields are
		// written even when they equal their defaults.
		json.setOutputType(JsonWriter.OutputType.json);
		json.setUsePrototypes(false);
	}

	public static synchronized <E> E fromJSON(Class<E> clazz, String jsonText) {
		return json.fromJson(clazz, jsonText);
	}

	public static synchronized <E> E fromJSON(Class<E> clazz, FileHandle jsonFileHandle) {
		return json.fromJson(clazz, jsonFileHandle);
	}

	/**
	 * The one shared Json is used by the render thread and the cloud loader's thread, so its
	 * users take turns.
	 */
	public static synchronized String toJSON(Object o) {
		return json.prettyPrint(o);
	}

	/**
	 * Only the toJSON call holds the lock; the file write and log run outside it.
	 */
	public static void toFileJSON(Object o, FileHandle fileHandle, boolean append) {
		fileHandle.writeString(toJSON(o), append);
		MainLogger.debug("Object of class '", MiscUtils.getClassSimpleName(o) ,"' saved to ", fileHandle.toString());
	}

	public static void toFileJSON(Object o, FileHandle fileHandle) {
		toFileJSON(o, fileHandle, false);
	}

	public static void toFileJSON(Object o, String jsonName, boolean append) {
		toFileJSON(o, Gdx.files.local(jsonName), append);
	}

	public static void toFileJSON(Object o, String jsonName) {
		toFileJSON(o, Gdx.files.local(jsonName), false);
	}

	public static void toFileJSON(Object o) {
		// The file name comes from the object's class simple name, e.g. a Foo instance goes to
		// Foo.json.
		toFileJSON(o, MiscUtils.getClassSimpleName(o)+".json");
	}

	private StateUtils() {
		throw new UnsupportedOperationException();
	}
}
