package com.cyrarex.linmedia.app.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**This class allows us to use a @VirtualRemoteArray annotation, and set the
 *Remote server path to reference
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VirtualRemoteArray {
    /**
     * "$" is the remote path used when the annotation gives none.
     */
    public String
    remote() default "$" ;
}
