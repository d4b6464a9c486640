/*
 * Checks that createPropertyMap keys only an object's Property fields, by field name. Also checks
 * that PropertyJsonSerializer, registered with libGDX Json, round-trips a Property through its
 * plain value.
 */
package vax.state;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.badlogic.gdx.utils.Json;

public class PropertyTest {
	public static class Holder {
		public final Property<String> name = new Property<>("bob");
		/**
		 * This is a public field that is not a Property, so it must not appear in the map.
		 */
		public Object other = "x";
	}

	@Test
	public void propertyMapTakesThePropertyFieldsOnly() {
		assertEquals(Collections.singleton("name"), Property.createPropertyMap(new Holder()).keySet());
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Test
	public void serializerWritesAndReadsThePlainValue() {
		Json json = new Json();
		json.setSerializer((Class) Property.class, (Json.Serializer) new PropertyJsonSerializer());
		String text = json.toJson(new Property<>("bob"));
		assertEquals("bob", json.fromJson(Property.class, text).get());
	}
}
