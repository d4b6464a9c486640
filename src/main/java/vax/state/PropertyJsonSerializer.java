package vax.state;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Utility class to (de)serialize instances of {@link Property} as
 * pure JSON values without wrapping them as normal object values.
 */
public class PropertyJsonSerializer implements Json.Serializer<GettableSettableProperty<?>> {
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Property<?> read(Json json, JsonValue jsonData, Class type) {
		// Always returns a plain Property. JSON numbers come back as Double or Long whatever the
		// declared type was.
		Property property = new Property<>();
		switch (jsonData.type()) {
			case stringValue:
				property.set(jsonData.asString());
				break;

			case doubleValue:
				property.set(Double.valueOf(jsonData.asDouble()));
				break;

			case longValue:
				property.set(Long.valueOf(jsonData.asLong()));
				break;

			case booleanValue:
				property.set(Boolean.valueOf(jsonData.asBoolean()));
				break;

			// Objects, arrays and JSON null all end up here and throw.
			default:
				throw new UnsupportedOperationException("trying to deserialize unsupported Property type '"+jsonData.type()+"'");
		}

		return property;
	}

	@Override
	public void write(Json json, GettableSettableProperty<?> object, Class knownType) {
		// only the raw value is written, not the Property wrapper
		json.writeValue(object.get());
	}
}
