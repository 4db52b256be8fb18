package com.adobe.primetime.core;

/**
 * The callback type of the newer heartbeat API; it is the radio's ICallback under the name that
 * API uses, so either can be passed where the other is expected.
 */
public interface ICallback extends com.adobe.primetime.core.radio.ICallback {
}
