package sudcommon.util.android.app;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the game SDK's reflection helper: field and method look-ups through the class
 * hierarchy, the running Application, and the SDK's JSON form of a result code and message.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The field of this name on the object's class or a superclass, made accessible. */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " not found in " + instance.getClass());
    }

    /** The method of this name and parameter types on the object's class or a superclass. */
    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name + " not found in " + instance.getClass());
    }

    /** The value of the field that clazz declares, or null when it can't be read. */
    public static Object getFieldValue(Class<?> clazz, Object target, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Sets the field that clazz declares; false when it can't be written. */
    public static boolean setFieldValue(Class<?> clazz, Object target, String name, Object value) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** {"ret_code":code,"ret_msg":msg}. */
    public static String formatRetMsg(int code, String msg) {
        try {
            org.json.JSONObject o = new org.json.JSONObject();
            o.put("ret_code", code);
            o.put("ret_msg", msg);
            return o.toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    /** The running Application, as the framework's current activity thread holds it. */
    public static Application getApp() {
        try {
            Method m = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Application) m.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
