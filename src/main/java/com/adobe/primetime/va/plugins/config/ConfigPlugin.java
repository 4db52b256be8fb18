/*
 * Exposes fields of a ConfigData object to other plugins, looked up by key. The constructor builds
 * a table of five lookups and installs a resolver that dispatches on the requested key. configure
 * stores the data and only then runs the base setup. Until configure has run, and whenever the
 * plugin is disabled, every key resolves to null.
 */
package com.adobe.primetime.va.plugins.config;

import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.ConfigData;

import java.util.HashMap;
import java.util.Map;

public class ConfigPlugin extends BasePlugin {

    private static final String NAME = "config";

    private static final String PUBLISHER = "publisher";
    private static final String CHANNEL = "channel";
    private static final String OVP = "ovp";
    private static final String SDK = "sdk";
    private static final String IS_PRIMETIME = "is_primetime";

    /**
     * Stays null until configure runs. Every lookup reads it when called, so a later configure
     * changes what all keys return.
     */
    private ConfigData _config = null;

    public ConfigPlugin() {
        super(NAME);

        final Map<String, ICallback> fnMap = new HashMap<>();
        fnMap.put(PUBLISHER, new ICallback() {
            @Override
            public Object call(Object o) {
                return _config.getPublisher();
            }
        });
        fnMap.put(CHANNEL, new ICallback() {
            @Override
            public Object call(Object o) {
                return _config.channel;
            }
        });
        fnMap.put(OVP, new ICallback() {
            @Override
            public Object call(Object o) {
                return _config.ovp;
            }
        });
        fnMap.put(SDK, new ICallback() {
            @Override
            public Object call(Object o) {
                // When __primetime is true, the Primetime SDK version is reported in place of the
                // sdk field.
                return _config.__primetime ? _config.__psdkVersion : _config.sdk;
            }
        });
        fnMap.put(IS_PRIMETIME, new ICallback() {
            @Override
            public Object call(Object o) {
                return _config.__primetime;
            }
        });
        _dataResolver = new ICallback() {
            @Override
            public Object call(Object key) {
                // The key must be one of the five table entries, because an unknown key finds no
                // callback to call.
                return _config != null && _isEnabled ? fnMap.get((String) key).call(null) : null;
            }
        };
    }

    /**
     * Left empty so the base setup runs only from configure, after _config has been set.
     */
    @Override
    public void setup() {
    }

    public void configure(ConfigData configData) {
        _config = configData;
        super.setup();
    }

}
