/*
 * Holds one mutable value behind get and set, and can gather an object's public property fields
 * into a name-keyed map by reflection.
 */
package vax.state;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Utility class that can be used to express a single property to
 * be managed.
 *
 * @param <T> property value type
 */
public class Property<T> implements GettableSettableProperty<T> {
	private T value;

	public Property() {
	}

	public Property(T value) {
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public void set(T value) {
		this.value = value;
	}

	// synonym of {@code set(property.get());}
	public void set(Property<T> property) {
		set(property.value);
	}

	@Override
	public String toString() {
		return "[Property] "+value;
	}

	/**
	 * Gathers every public field whose type is a GettableSettableProperty.
	 */
	public static <T extends GettableSettableProperty<?>> HashMap<String, T> createPropertyMap(Object o) {
		return createPropertyMap(o, GettableSettableProperty.class);
	}

	@SuppressWarnings("unchecked")
	public static <T extends GettableSettableProperty<?>> HashMap<String, T> createPropertyMap(Object o, Class<?> propertyClass) {
		HashMap<String, T> propertyMap = new HashMap<>();
		try {
			// getFields yields only public fields, inherited ones included; each matching field's
			// current value, possibly null, is stored under the field's name.
			for (Field f : o.getClass().getFields()) {
				if (propertyClass.isAssignableFrom(f.getType())) {
					propertyMap.put(f.getName(), (T) f.get(o));
				}
			}
		}
		catch (IllegalAccessException ex) {
			// Wraps the checked exception so callers need not handle it.
			throw new RuntimeException(ex);
		}

		return propertyMap;
	}
}
