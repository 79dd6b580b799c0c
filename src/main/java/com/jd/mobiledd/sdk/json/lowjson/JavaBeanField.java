/*
 * Describes one bean field for JSON binding: its JSON key, the reflective Field, and the field's
 * type after generic type variables are resolved against the bean class. The constructor does this
 * resolution once, so parsers can read getFieldClass and getFieldType directly. A bare type
 * variable is resolved through the generic superclass chain; otherwise variables are substituted
 * from a parameterized owner type.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.reflect.Field;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class JavaBeanField implements Comparable<JavaBeanField> {

	private final String name;

	private final Field field;

	private final Class<?> fieldClass;
	private final Type fieldType;
	private final Class<?> declaringClass;

	/**
	 * name is the JSON key, clazz is the class the field was found on, and type supplies type
	 * arguments for substitution. For example, with Base<T> declaring public T data and Sub
	 * extending Base<Item>, data seen through Sub resolves to Item.
	 */
	public JavaBeanField(String name, Field field, Class<?> clazz, Type type) {
		this.name = name;

		this.field = field;

		if (field != null) {
			field.setAccessible(true);
		}

		Class<?> fieldClass = field.getType();
		Type fieldType = field.getGenericType();

		this.declaringClass = field.getDeclaringClass();

		// An unbounded type variable erases to Object. Resolving it through the superclass chain
		// recovers the concrete type, and both final fields are set here before returning.
		if (clazz != null && fieldClass == Object.class
				&& fieldType instanceof TypeVariable<?>) {
			TypeVariable<?> tv = (TypeVariable<?>) fieldType;
			Type genericFieldType = getInheritGenericType(clazz, tv);
			if (genericFieldType != null) {
				fieldClass = ClassUtil.getRawClass(genericFieldType);
				fieldType = genericFieldType;
				this.fieldType = fieldType;
				this.fieldClass = fieldClass;
				return;
			}
		}

		Type genericFieldType = getFieldType(clazz, type, fieldType);

		// fieldClass is recomputed only when substitution produced a new type, for example List<T>
		// becoming List<String>.
		if (genericFieldType != fieldType) {
			if (genericFieldType instanceof ParameterizedType) {
				fieldClass = ClassUtil.getRawClass(genericFieldType);
			} else if (genericFieldType instanceof Class) {
				fieldClass = ClassUtil.getRawClass(genericFieldType);
			}
		}

		this.fieldType = genericFieldType;
		this.fieldClass = fieldClass;
	}

	/**
	 * When either argument is null, or type is a plain Class, the declared type is returned
	 * unchanged. For a parameterized type such as Box<String> over class Box<T>, a field of type T
	 * becomes String and one of type List<T> becomes List<String>. Variables are matched to
	 * arguments by name and by position among clazz's type parameters.
	 */
	public static Type getFieldType(Class<?> clazz, Type type, Type fieldType) {
		if (clazz == null || type == null) {
			return fieldType;
		}

		if (type instanceof ParameterizedType) { // 原始类型为 ParameterizedType
			ParameterizedType objParmeterizedType = (ParameterizedType) type;

			if (fieldType instanceof TypeVariable) {
				TypeVariable<?> tv = (TypeVariable<?>) fieldType;
				for (int i = 0; i < clazz.getTypeParameters().length; ++i) {
					if (clazz.getTypeParameters()[i].getName().equals(
							tv.getName())) {
						return objParmeterizedType.getActualTypeArguments()[i];
					}
				}
			}

			if (fieldType instanceof ParameterizedType) { // ParameterizedType
				ParameterizedType fieldParmeterizedType = (ParameterizedType) fieldType;

				Type[] actualTypes = fieldParmeterizedType
						.getActualTypeArguments();
				boolean changedActualTypes = false;
				for (int i = 0; i < actualTypes.length; ++i) {
					Type actualType = actualTypes[i];
					if (actualType instanceof TypeVariable) {
						TypeVariable<?> tv = (TypeVariable<?>) actualType;
						if (type instanceof ParameterizedType) {
							ParameterizedType ownerParmeterizedType = (ParameterizedType) type;
							for (int j = 0; j < clazz.getTypeParameters().length; ++j) {
								if (clazz.getTypeParameters()[j].getName()
										.equals(tv.getName())) {
									actualTypes[i] = ownerParmeterizedType
											.getActualTypeArguments()[j];
									changedActualTypes = true;
								}
							}
						}
					}
				}

				if (changedActualTypes) {
					ParameterizedTypeImpl newParameterizedType = new ParameterizedTypeImpl(
							actualTypes, fieldParmeterizedType.getOwnerType(),
							fieldParmeterizedType.getRawType());
					return newParameterizedType;
				}
			}
		}

		return fieldType;
	}

	/**
	 * Climbs the generic superclasses until one's raw type is the class declaring variable, then
	 * returns the type argument at the variable's index. Returns null when the chain runs out or
	 * the variable is not among that class's type parameters.
	 */
	public static Type getInheritGenericType(Class<?> clazz,
			TypeVariable<?> variable) {
		GenericDeclaration genericType = variable.getGenericDeclaration();

		while (true) {
			Type superClassType = clazz.getGenericSuperclass();
			if (superClassType == null) {
				return null;
			}

			if (superClassType instanceof ParameterizedType) {
				ParameterizedType superClassParameterizedType = (ParameterizedType) superClassType;
				if (superClassParameterizedType.getRawType() == genericType) {
					TypeVariable<?>[] typeVariables = genericType
							.getTypeParameters();
					Type[] types = superClassParameterizedType
							.getActualTypeArguments();
					for (int i = 0; i < typeVariables.length; ++i) {
						if (typeVariables[i] == variable) {
							return types[i];
						}
					}
					return null;
				}
			}

			clazz = ClassUtil.getRawClass(superClassType);
			if (superClassType == null) {
				return null;
			}
		}

	}

	@Override
	public int compareTo(JavaBeanField o) {
		return name.compareTo(o.name);
	}

	public Class<?> getDeclaringClass() {
		return declaringClass;
	}

	public Field getField() {
		return field;
	}

	public Class<?> getFieldClass() {
		return this.fieldClass;
	}

	public Type getFieldType() {
		return this.fieldType;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * A null Field makes this a no-op. Reflective failures, such as a value of the wrong type, are
	 * wrapped in JSONException naming the Java field.
	 */
	public void setValue(Object object, Object value) {
		if (this.field != null) {
			try {
				field.set(object, value);

			} catch (Exception e) {
				throw new JSONException("set property error, " + field.getName(), e);
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}

}
