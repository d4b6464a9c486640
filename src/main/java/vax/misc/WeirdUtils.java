/*
 * Overwrites a static final field through reflection. It strips FINAL from the Field object's
 * private modifiers and then assigns the value. Any reflective or security failure is logged, not
 * thrown, so the caller gets no sign that the write failed.
 */
package vax.misc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import vax.sys.MainLogger;

public class WeirdUtils {

    private WeirdUtils() {
        throw new UnsupportedOperationException();
    }

    // clears the final modifier via reflection, then assigns the static field
    public static void setFinalStatic(Class<?> klazz, String fieldName, Object value) {
        try {
            Field field = klazz.getDeclaredField(fieldName);
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // The mask clears only the FINAL bit and keeps the field's other modifiers intact.
            modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

            field.setAccessible(true);
            // The target object is null because the field is static.
            field.set(null, value);
        }
        catch(ReflectiveOperationException ex) {
            MainLogger.exception(ex);
        }
        catch(SecurityException ex) {
            MainLogger.exception(ex);
        }
    }
}
