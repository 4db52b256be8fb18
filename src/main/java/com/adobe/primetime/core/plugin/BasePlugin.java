/*
 * Gives plugins a shared lifecycle: the manager bootstraps a plugin as it is added, runs setup
 * later and calls destroy at the end. Subclasses fill _dataResolver and guard their work with
 * _canProcess, which needs both the enabled and the initialized flag.
 */
package com.adobe.primetime.core.plugin;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;

import java.util.Map;

/**
 * Common plugin base. Events a plugin triggers go out through the plugin manager as
 * "name:type"; data requests are answered by _dataResolver, which is either an ICallback called
 * with the key or a Map from key to an ICallback.
 */
public class BasePlugin implements IPlugin {

    private final String _name;

    protected PluginManager _pluginManager;
    protected Object _dataResolver;
    protected Boolean _isEnabled = true;
    protected Boolean _isInitialized = false;
    private Boolean _isDestroyed = false;

    public BasePlugin(String name) {
        _name = name;
        // getClass() is the subclass here, so each plugin registers and logs under its own simple
        // class name.
        Logger.enableLogging(this);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void bootstrap(PluginManager pluginManager) {
        _pluginManager = pluginManager;
    }

    /**
     * Marks the plugin ready and tells the other plugins with an "initialized" event.
     */
    @Override
    public void setup() {
        _isInitialized = true;
        _trigger("initialized", null);
    }

    @Override
    public Boolean isInitialized() {
        return _isInitialized;
    }

    @Override
    public Object resolveData(String key) {
        // A single callback answers every key. In the map form, a key with no entry answers null,
        // and so does a resolver of any other kind.
        if (_dataResolver instanceof ICallback) {
            return ((ICallback) _dataResolver).call(key);
        }
        if (_dataResolver instanceof Map) {
            ICallback fn = (ICallback) ((Map<?, ?>) _dataResolver).get(key);
            return fn != null ? fn.call(key) : null;
        }
        return null;
    }

    /**
     * Tears the plugin down once; later calls do nothing.
     */
    @Override
    public void destroy() {
        if (!_isDestroyed) {
            _isDestroyed = true;
            _teardown();
        }
    }

    protected void _teardown() {
    }

    /**
     * Meant for subclass entry points: it returns false, with a warning, while the plugin is
     * disabled or until setup has run.
     */
    protected Boolean _canProcess() {
        if (!_isEnabled) {
            Logger.warn(this, "#_canProcess() > Plugin disabled.");
            return false;
        }
        if (!_isInitialized) {
            Logger.warn(this, "#_canProcess() > Plugin not initialized.");
            return false;
        }
        return true;
    }

    protected void _trigger(String type, Object data) {
        // Before bootstrap there is no manager, so the event is silently dropped. For example,
        // name "player" and type "initialized" go out as "player:initialized".
        if (_pluginManager != null) {
            _pluginManager.trigger(new Event(_name + ":" + type, data));
        }
    }
}
