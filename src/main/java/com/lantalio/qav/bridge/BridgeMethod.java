/*
 * Marks a Method field with the owner class name, method name and parameter types, so the method
 * can be looked up by reflection at runtime.
 */
package com.lantalio.qav.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Modifier;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BridgeMethod {
    String owner();

    String method();

    Class returnType();

    Class[] parameters() default {};

    /**
     * Only the public bit is used when resolving: public selects getMethod, anything else selects
     * getDeclaredMethod with access forced.
     */
    int modifier() default Modifier.PUBLIC;

    String describe() default "";

    boolean isStatic() default false;

    String returnTypeDescribe() default "";

    String[] parametersDescribe() default {};
}
