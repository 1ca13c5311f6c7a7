// Stand-in for the AJDebug marker of the outside build tool "ajtools": a debug-build value; no runtime effect.
package com.lucan.ajtools.annotations;

import com.lucan.ajtools.tag.AJTag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface AJDebug {
    String value() default "";

    AJTag type() default AJTag.INT;
}
