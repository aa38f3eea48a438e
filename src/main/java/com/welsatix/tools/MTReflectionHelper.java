package com.welsatix.tools;

import com.welsatix.utils.MTLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reads constants and calls methods by name through reflection; a lookup that fails gives null. */
public final class MTReflectionHelper {
    private static final String TAG = "MTReflectionHelper";

    private MTReflectionHelper() {
    }

    /** The value of the static field name of clazz, or null when there is none. */
    public static Object getConstantValue(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            MTLog.e(TAG, "getConstantValue " + name + " failed: " + e);
            return null;
        }
    }

    /** Calls the method name(parameterTypes) on target with args; its result, or null when the call fails. */
    public static Object invokeInstanceMethod(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            MTLog.e(TAG, "invokeInstanceMethod " + name + " failed: " + e);
            return null;
        }
    }
}
