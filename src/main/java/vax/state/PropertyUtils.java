package vax.state;

import com.solleza.beyondpool.state.GameState;
import com.solleza.beyondpool.state.UserSettings;

import vax.app.VaxApp;
import vax.util.MiscUtils;

public class PropertyUtils {
	// assumes that the supplied propertyName refers to an instance of GettableSettableProperty
	public static <T> GettableSettableProperty<T> forName(String propertyName) {
		return forName(propertyName, false);
	}

	/**
	 * When strict is false, a name that is not found returns null. An unrecognised type prefix
	 * throws regardless of strict.
	 */
	public static <T> GettableSettableProperty<T> forName(String propertyName, boolean strict) {
		if (propertyName == null) {
			throw new IllegalArgumentException("a propertyName != null is required");
		}

		// a property name is either a plain id (looked up in UserSettings)
		// or "Type:id", where Type is the simple name of UserSettings or GameState
		int split = propertyName.indexOf(':');

		// no type specified
		if (split == -1) {
			GettableSettableProperty<T> prop = VaxApp.getUserSettings().getProperty(propertyName);

			if (strict && prop == null) {
				throw new IllegalArgumentException("property of default type 'UserSettings' with name '"+propertyName+"' not found");
			}

			return prop;
		}
		else {
			String propertyType = propertyName.substring(0, split);
			String propertyId = propertyName.substring(split+1);

			GettableSettableProperty<T> prop;
			if (propertyType.equals(MiscUtils.getSimpleName(UserSettings.class))) {
				prop = VaxApp.getUserSettings().getProperty(propertyId);
			}
			else if (propertyType.equals(MiscUtils.getSimpleName(GameState.class))) {
				prop = VaxApp.getGameState().getProperty(propertyId);
			}
			else {
				throw new IllegalArgumentException("unknown property type '"+propertyType+"'");
			}

			if (strict && prop == null) {
				throw new IllegalArgumentException("property of type '"+propertyType+"' and with name '"+propertyId+"' not found");
			}
			return prop;
		}
	}

	private PropertyUtils() {
		throw new UnsupportedOperationException();
	}
}
