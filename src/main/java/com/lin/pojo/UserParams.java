package com.lin.pojo;

/**
 * The "userParams" part of DeviceParam. Nothing in the SDK fills or reads it.
 */
public class UserParams {
}
