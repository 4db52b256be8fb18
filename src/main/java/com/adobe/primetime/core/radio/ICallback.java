/*
 * Single-method callback; the sanitizer passes it an ErrorInfo and ignores the returned value.
 */
package com.adobe.primetime.core.radio;

public interface ICallback {
    Object call(Object o);
}
