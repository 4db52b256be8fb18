package com.cyrarex.linmedia.app.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells which class corresponds to which url
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Remote {
    /**
     * The default "$" applies whenever an annotated class gives no remote value.
     */
    String remote() default "$";
    Class getContainedClass() default Object.class;
}
