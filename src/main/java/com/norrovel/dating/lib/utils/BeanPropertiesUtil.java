package com.norrovel.dating.lib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies bean fields between objects of the same class.
 */
public class BeanPropertiesUtil {

    /**
     * Copies every non-static, non-final field value of source, its superclasses' included, into
     * target. target must be of source's class or a subclass of it.
     */
    public static void copyProperties(Object source, Object target) throws IllegalAccessException {
        if (source == null || target == null) {
            return;
        }
        // Every field of source's hierarchy must exist on target, or field.set would throw. A
        // subclass target keeps its own extra fields unchanged.
        if (!source.getClass().isInstance(target)) {
            throw new IllegalArgumentException(target.getClass().getName() + " is not a "
                    + source.getClass().getName());
        }
        Class<?> clazz = source.getClass();
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static fields belong to the class, not the object, and final fields keep their
                // constructed values.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                // This is a shallow copy: referenced objects such as lists are shared, not cloned.
                field.set(target, field.get(source));
            }
            clazz = clazz.getSuperclass();
        }
    }
}
