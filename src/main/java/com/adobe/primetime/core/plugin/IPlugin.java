/*
 * The contract between plugins and their manager; getName is the registry key, so two plugins with
 * one name replace each other.
 */
package com.adobe.primetime.core.plugin;

/**
 * What the PluginManager needs of a plugin: a unique name, the bootstrap and setup steps, its
 * data answers and its teardown.
 */
public interface IPlugin {

    String getName();

    void bootstrap(PluginManager pluginManager);

    void setup();

    Boolean isInitialized();

    Object resolveData(String key);

    void destroy();
}
