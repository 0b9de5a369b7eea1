/*
 * Marker for a type that names another Class (default Object.class), retained at runtime so it can
 * be read by reflection.
 */
package com.jaldavan.cnwmobile.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeserializerAnnotation {
    Class clazz() default Object.class;
}
