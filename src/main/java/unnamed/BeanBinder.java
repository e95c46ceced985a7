/*
 * Fills a bean from a JSONObject: for each key it looks up a public field of that name and sets it
 * by the field's type with the org.json opt getters. Keys without a matching field, static or
 * final fields, and field types other than String and the listed numeric and boolean types are
 * skipped silently.
 */
package unnamed;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

// copies the JSON object's values into the bean's public fields of the same names
public class BeanBinder {

	public static void bind(JSONObject json, Object bean) throws Exception {
		// A null object or bean leaves everything unchanged.
		if (json == null || bean == null)
			return;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field;
			try {
				// getField sees public fields only, inherited ones included, so non-public fields
				// never receive values.
				field = bean.getClass().getField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
				continue;
			Class<?> type = field.getType();
			// The opt getters convert where org.json can, so "12" fills an int field with 12,
			// while a value that does not convert gives 0, NaN or false.
			if (type == String.class)
				field.set(bean, json.optString(key));
			else if (type == int.class || type == Integer.class)
				field.set(bean, json.optInt(key));
			else if (type == long.class || type == Long.class)
				field.set(bean, json.optLong(key));
			else if (type == double.class || type == Double.class)
				field.set(bean, json.optDouble(key));
			else if (type == float.class || type == Float.class)
				field.set(bean, (float) json.optDouble(key));
			else if (type == boolean.class || type == Boolean.class)
				field.set(bean, json.optBoolean(key));
		}
	}
}
