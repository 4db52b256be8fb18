package com.lin.pojo;

/**
 * One entry of NetworkParam's "connectionProvider" array. Nothing in the SDK fills or reads it.
 */
public class ConnectionProvider {
}
