package com.cysanix.adf.utils.jsonparser;

import com.cysanix.adf.utils.LogU;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills an item's public fields from the JSON keys of the same name. A missing key or JSON null
 * leaves the field as it is, and a value that does not fit the field's type skips that field.
 * Nested JSONBaseItem fields and ArrayList fields (by their generic element type) are filled in
 * turn.
 */
public class JSONParser {

	private static final String TAG = JSONParser.class.getSimpleName();

	public static void parseElement(Object target, JSONObject json) {
		for (Field field : target.getClass().getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || json.isNull(field.getName())) {
				continue;
			}
			try {
				Object value = convert(field.getType(), field.getGenericType(), json.get(field.getName()));
				if (value != null) {
					field.set(target, value);
				}
			} catch (Exception e) {
				LogU.w(TAG, "skip " + field.getName() + " : " + e.toString());
			}
		}
	}

	private static Object convert(Class<?> type, Type genericType, Object value) throws Exception {
		if (List.class.isAssignableFrom(type)) {
			Class<?> element = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.isNull(i) ? null : convert(element, element, array.get(i));
				if (item != null) {
					list.add(item);
				}
			}
			return list;
		}
		if (JSONBaseItem.class.isAssignableFrom(type)) {
			if (!(value instanceof JSONObject)) {
				return null;
			}
			Object item = type.getConstructor().newInstance();
			parseElement(item, (JSONObject) value);
			return item;
		}
		if (value instanceof JSONObject) {
			return null;
		}
		String text = value.toString().trim();
		if (type == String.class) {
			return value.toString();
		}
		if (type == boolean.class || type == Boolean.class) {
			if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
				return Boolean.valueOf(text);
			}
			return Double.parseDouble(text) != 0;
		}
		Number number = (value instanceof Number) ? (Number) value : Double.valueOf(text);
		if (type == int.class || type == Integer.class) {
			return number.intValue();
		} else if (type == long.class || type == Long.class) {
			return number.longValue();
		} else if (type == double.class || type == Double.class) {
			return number.doubleValue();
		} else if (type == float.class || type == Float.class) {
			return number.floatValue();
		}
		return null;
	}
}
