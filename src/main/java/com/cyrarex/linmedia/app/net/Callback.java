package com.cyrarex.linmedia.app.net;

/**
 * Represents a callback function that will be run when network request is successfully complete.
 *
 * @param <T> JSON response type.
 */
public interface Callback<T> {
    /**
     * Called only with the parsed success value. Failures go to Volley's error listeners instead.
     */
    void run(T response);
}
