package com.bralefen.dynamicloader;

import java.lang.reflect.Field;

/** Reflection helpers for reaching framework fields. */
public class ShareReflectUtil {

    /** The field of that name declared by the object's class or one of its superclasses, or null. */
    public static Field findField(Object instance, String name) {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
