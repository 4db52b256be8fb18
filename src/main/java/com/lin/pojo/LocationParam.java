package com.lin.pojo;

/**
 * The "locationParams" part of DeviceParam. Nothing in the SDK fills or reads it.
 */
public class LocationParam {
}
