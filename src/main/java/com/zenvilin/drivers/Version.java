/*
 * Annotation with CodeName, BuildDate and Build for a type, retained at run time so getAnnotation
 * can read it.
 */
package com.zenvilin.drivers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Version {
    String CodeName() default "";
    String BuildDate() default "";
    String Build() default "1.0.2";
}
