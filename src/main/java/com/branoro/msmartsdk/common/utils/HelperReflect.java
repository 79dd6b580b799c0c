package com.branoro.msmartsdk.common.utils;

/** Makes a body object from its registered class name. */
public class HelperReflect {
    public static Object getObject(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.e("HelperReflect", "cannot create " + className + ": " + e);
            return null;
        }
    }
}
