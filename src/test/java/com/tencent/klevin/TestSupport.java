package com.tencent.klevin;

import java.lang.reflect.Field;

/**
 * Puts the SDK's static singletons back to their first state, since the Application is new each test.
 */
public class TestSupport {

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void resetDatabase() throws Exception {
        setStatic(com.tencent.klevin.storage.DatabaseHelper.class, "instance", null);
        setStatic(com.tencent.klevin.storage.DatabaseHelper.class, "needsInit", true);
    }
}
