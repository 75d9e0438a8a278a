/*
 * Fills Method fields by reflection from their BridgeMethod annotations, then invokes those
 * methods without letting failures escape. creatorBy walks an object's declared fields, passes
 * each annotation to creator and writes the resolved Method into the field. creator resolves the
 * owner class through a static cache shared by all callers. apply calls a resolved method and
 * returns null when the method is null or the call throws.
 */
package com.lantalio.qav.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class BridgeMethodCreator {
    /**
     * Keyed by fully qualified class name, so repeated lookups of the same owner skip
     * Class.forName.
     */
    private static HashMap<String, Class> classCache = new HashMap<>();

    /**
     * Resolves every Method field of the given object that carries a BridgeMethod annotation
     * and stores the resolved method in that field.
     *
     * @param that object whose annotated fields are filled
     * @throws NoSuchMethodException  NoSuchMethodException
     * @throws ClassNotFoundException ClassNotFoundException
     * @throws IllegalAccessException IllegalAccessException
     */
    public static void creatorBy(Object that) throws NoSuchMethodException, ClassNotFoundException,
            IllegalAccessException {

        // Only fields declared on the object's own class are scanned; fields inherited from
        // superclasses stay unset.
        Field[] fields = that.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (Method.class.equals(field.getType())) {
                BridgeMethod bridgeMethod = field.getAnnotation(BridgeMethod.class);
                if (bridgeMethod != null) {
                    Method method = creator(bridgeMethod);
                    field.setAccessible(true);
                    field.set(that, method);
                }
            }
        }
    }

    public static Method creator(BridgeMethod annotation) throws ClassNotFoundException, NoSuchMethodException {
        if (annotation == null) {
            throw new IllegalArgumentException("can not get annotation");
        }
        String className = annotation.owner();
        Class clazz;
        if (classCache.containsKey(className)) {
            clazz = classCache.get(className);
        } else {
            clazz = Class.forName(className);
            classCache.put(className, clazz);
        }

        Method methodCaller;
        String methodName = annotation.method();
        Class[] parameters = annotation.parameters();

        // A non-public modifier switches to getDeclaredMethod, which finds private methods of that
        // class itself but not inherited ones, and then forces access.
        boolean isPublic = Modifier.isPublic(annotation.modifier());
        if (isPublic) {
            methodCaller = clazz.getMethod(methodName, parameters);
        } else {
            methodCaller = clazz.getDeclaredMethod(methodName, parameters);
            methodCaller.setAccessible(true);
        }
        return methodCaller;
    }

    public static <T> T apply(Object receiver, Method method, Object... params) {
        Object o = null;
        if (method != null) {
            try {
                o = method.invoke(receiver, params);
            } catch (Throwable ignore) {

            }
        }

        return (T) o;
    }
}
