package com.dalleto.webrtc.utils;

import java.lang.reflect.Field;

public class ReflectUtil {
    /** The value of a field declared by the object's class or one of its superclasses; null if there is none. */
    public static Object getFieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
