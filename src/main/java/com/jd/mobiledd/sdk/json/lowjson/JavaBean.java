/*
 * Describes, by reflection, how a class maps to JSON: its no-argument constructor and one
 * JavaBeanField for each public instance field carrying a non-empty JsonFieldName, keyed by that
 * annotation value. parseBeanInfo builds this description, and the JSON factory reads the
 * constructor and field list from it to create and fill beans.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JavaBean {

	private final Class<?> clazz;
	private Constructor<?> _default_Constructor;
	private final List<JavaBeanField> fieldList = new ArrayList<JavaBeanField>();

	public JavaBean(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Returns the first declared constructor that has no parameters, whatever its visibility.
	 * Abstract classes, and classes without such a constructor, yield null, which parseBeanInfo
	 * turns into an exception.
	 */
	public static Constructor<?> getDefaultConstructor(Class<?> clazz) {
		if (Modifier.isAbstract(clazz.getModifiers())) {
			return null;
		}
		Constructor<?>[] constructors = clazz.getDeclaredConstructors();
		for (Constructor<?> c : constructors) {
			if (c.getParameterTypes().length == 0) {
				return c;
			}
		}
		return null;
	}

	public static Field getField(Class<?> clazz, String paramFieldName) {
		Field field = null;
		try {
			field = clazz.getDeclaredField(paramFieldName);
		} catch (Exception e) {
		}
		return field;
	}

	/**
	 * getFields already returns inherited public fields, so walking up the superclasses meets them
	 * again. A field whose Java name equals an already listed JSON name is skipped here, and add
	 * refuses a repeated JSON name.
	 */
	public static JavaBean parseBeanInfo(Class<?> clazz) {
		JavaBean info = new JavaBean(clazz);

		Constructor<?> c = getDefaultConstructor(clazz);
		if (c == null) {
			throw new JSONException("default constructor not found. " + clazz);
		}

		// Making the constructor accessible lets private or package-private no-argument
		// constructors be used when the factory instantiates the bean.
		c.setAccessible(true);
		info.setDefaultConstructor(c);

		for (Class<?> classItem = clazz; classItem != null; classItem = classItem
				.getSuperclass()) {
			Field[] fields = classItem.getFields();
			for (Field field : fields) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				boolean conintue = false;
				for (JavaBeanField f : info.getFieldList()) {
					if (f.getName().equals(field.getName())) {
						conintue = true;
					}
				}

				if (conintue) {
					continue;
				}

				field.getName();
				JsonFieldName jsonField = field
						.getAnnotation(JsonFieldName.class);
				if (jsonField == null || jsonField.value().length() == 0) {
					continue;
				}

				String name = jsonField.value();
				JavaBeanField fieldInfo = new JavaBeanField(name, field,
						classItem, clazz);
				info.add(fieldInfo);
			}
		}

		return info;
	}

	/**
	 * Returns false and leaves the list unchanged when an entry with the same JSON name is already
	 * present.
	 */
	public boolean add(JavaBeanField field) {
		for (JavaBeanField item : this.fieldList) {
			if (item.getName().equals(field.getName())) {
				return false;
			}
		}
		fieldList.add(field);
		return true;
	}

	/**
	 * Uses Class.newInstance rather than the stored constructor, so it needs an accessible
	 * no-argument constructor; instantiation or access failures give null.
	 */
	public Object createNewInstance() {
		Object result = null;
		try {
			result = clazz.newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return result;
	}

	public String getClassName() {
		return clazz.getName();
	}

	public String getClassSimpleName() {
		return clazz.getSimpleName();
	}

	public Class<?> getClazz() {
		return this.clazz;
	}

	public Constructor<?> getDefaultConstructor() {
		return _default_Constructor;
	}

	/**
	 * Looks up by JSON key, not by Java field name, with a linear scan; returns null when absent.
	 */
	public JavaBeanField getField(String paramFieldName) {
		for (JavaBeanField field : fieldList) {
			if (field.getName().equals(paramFieldName)) {
				return field;
			}
		}
		return null;
	}

	public List<JavaBeanField> getFieldList() {
		return this.fieldList;
	}

	public void setDefaultConstructor(Constructor<?> c) {
		this._default_Constructor = c;
	}

}
