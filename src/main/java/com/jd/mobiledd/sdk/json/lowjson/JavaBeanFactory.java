/*
 * Builds Java objects from org.json data by reflection. parseJSON2Object describes the target
 * class with JavaBean.parseBeanInfo, creates an instance through its no-argument constructor and
 * hands it to parser. parser walks the annotated fields: it converts numbers for scalar and String
 * fields, builds lists of scalars or nested beans for Collection, List and ArrayList fields, and
 * recurses into a nested JSON object for every other field type. Most per-field failures are
 * swallowed, so a partly matching JSON object still yields an object with the fields that could be
 * filled.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaBeanFactory {
	
	public static String TAG = JavaBeanFactory.class.getSimpleName();

	/**
	 * Types treated as scalars: each primitive, its wrapper and String. Their values are taken
	 * straight from the JSON value.
	 */
	private static final Set<Class<?>> primitiveClasses;

	static {
		primitiveClasses = new HashSet<Class<?>>();

		primitiveClasses.add(boolean.class);
		primitiveClasses.add(Boolean.class);

		primitiveClasses.add(char.class);
		primitiveClasses.add(Character.class);

		primitiveClasses.add(byte.class);
		primitiveClasses.add(Byte.class);

		primitiveClasses.add(short.class);
		primitiveClasses.add(Short.class);

		primitiveClasses.add(int.class);
		primitiveClasses.add(Integer.class);

		primitiveClasses.add(long.class);
		primitiveClasses.add(Long.class);

		primitiveClasses.add(float.class);
		primitiveClasses.add(Float.class);

		primitiveClasses.add(double.class);
		primitiveClasses.add(Double.class);

		primitiveClasses.add(String.class);
	}

	@SuppressWarnings("unchecked")
	private static Object createInstance(JavaBean bean) {
		if (bean == null || bean.getDefaultConstructor() == null) {
			return null;
		}

		Object clazz = null;
		try {

			Constructor<?> c = bean.getDefaultConstructor();
			Class<?>[] pts = c.getParameterTypes();
			if (pts.length == 0) {
				clazz = c.newInstance();
			} else {
				clazz = bean.createNewInstance();
			}

		} catch (Exception e) {
			bean.createNewInstance();
			throw new JSONException("create instance error, class "
					+ bean.toString(), e);
		}

		return clazz;
	}

	public static boolean isPrimitive(Class<?> clazz) {
		return primitiveClasses.contains(clazz);
	}

	/**
	 * Only Number values are changed, to the field's numeric type; for example, JSON 3.7 bound for
	 * an int field becomes 3. Non-numbers, and numbers bound for char or String fields, come back
	 * unchanged.
	 */
	private static Object toFieldType(Object value, Class<?> clazz) {
		if (!(value instanceof Number)) {
			return value;
		}
		Number n = (Number) value;
		if (clazz == int.class || clazz == Integer.class) {
			return n.intValue();
		} else if (clazz == long.class || clazz == Long.class) {
			return n.longValue();
		} else if (clazz == float.class || clazz == Float.class) {
			return n.floatValue();
		} else if (clazz == double.class || clazz == Double.class) {
			return n.doubleValue();
		} else if (clazz == short.class || clazz == Short.class) {
			return n.shortValue();
		} else if (clazz == byte.class || clazz == Byte.class) {
			return n.byteValue();
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public static final <T> T parseJSON2Object(String jsonString, Class<T> clazz) {
		T result = null;
		try {
			JSONObject obj = new JSONObject(jsonString);
			result = parseJSON2Object(obj, clazz);
		} catch (org.json.JSONException e) {
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static final <T> T parseJSON2Object(JSONObject json, Class<T> clazz) {
		T result = null;

		if (json != null) {

			JavaBean bean = JavaBean.parseBeanInfo(clazz);
			result = (T) createInstance(bean);

			if (result == null) {
				throw new JSONException("create the clazz bean was error. "
						+ clazz);
			}

			parser(result, json, bean);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void parser(Object obj, JSONObject json, JavaBean bean) {
		if (obj == null) {
			return;
		}

		List<JavaBeanField> fields = bean.getFieldList();
		for (JavaBeanField field : fields) {

			Class<?> fielClass = field.getFieldClass();

			// Numbers are converted to the field's numeric type; a missing key or any other type
			// mismatch is swallowed and the field keeps its default.
			if (isPrimitive(fielClass)) {
				try {
					Object value = json.get(field.getName());
					field.setValue(obj, toFieldType(value, fielClass));
				} catch (Exception e) {
					e.toString();
				}

				continue;
			}

			// Only these three declared types count as collections; other collection types fall to
			// the nested-object branch. The element class comes from the first type argument and
			// must be a plain class, so raw lists, wildcards or parameterized elements leave the
			// field untouched.
			if (fielClass == Collection.class || fielClass == List.class
					|| fielClass == ArrayList.class) {
				Log.d(TAG,
						"if (fiel dClass == Collection.class || fieldClass == List.class|| fieldClass == ArrayList.class) {");
				Type type = field.getFieldType();
				Class<?> componentClazz = null;
				if (type instanceof ParameterizedType) {
					Type objType = ((ParameterizedType) type)
							.getActualTypeArguments()[0];

					if (objType instanceof Class) {
						componentClazz = (Class<?>) objType;
					}
				}

				if (componentClazz == null) {
					continue;
				}

				// items stays null when the key is missing, is not an array, or the array is
				// empty. In those cases the field is set to null rather than to an empty list.
				List<Object> items = null;
				try {
					JSONArray array = json.getJSONArray(field.getName());
					int size = array.length();
					if (size > 0) {
						items = new ArrayList<Object>();
						Class<?> itemClazz = componentClazz;
						if (isPrimitive(itemClazz)) {
							// Elements that cannot be read are logged and dropped, so the list can
							// be shorter than the array.
							for (int i = 0; i < size; i++) {
								try {
									Object item = array.get(i);
									items.add(toFieldType(item, itemClazz));
								} catch (Exception e) {
									Log.d(TAG,e.toString());
								}
							}
						} else if (itemClazz == Collection.class
								|| itemClazz == List.class
								|| itemClazz == ArrayList.class) {
							// nested collections are left empty
						} else {
							// Each element must be a JSON object. The first one that is not ends
							// the loop through the catch below, and the items already parsed are
							// kept.
							for (int i = 0; i < size; i++) {
								JavaBean beanInfo = JavaBean
										.parseBeanInfo(componentClazz);
								Object item = createInstance(beanInfo);
								parser(item, array.getJSONObject(i), beanInfo);
								items.add(item);
							}
						}
					}
				} catch (org.json.JSONException e) {
				}

				try {
					field.setValue(obj, items);
				} catch (Exception e) {
					continue;
				}
			} else {
				// Any other field type is read as a nested JSON object and filled recursively; a
				// missing key or any failure leaves the field at its default.
				try {
					JSONObject fieldJson = json.getJSONObject(field.getName());
					JavaBean fieldBean = JavaBean.parseBeanInfo(fielClass);
					Object value = createInstance(fieldBean);
					parser(value, fieldJson, fieldBean);
					field.setValue(obj, value);
				} catch (Exception e) {
				}
			}
		}
	}

}
