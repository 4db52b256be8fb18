/*
 * Keeps the plugin registry and the plugin event bus. A plugin is bootstrapped as it is added, set
 * up later in insertion order and reached by other plugins through request. The events it triggers
 * pass through trigger to the matching listeners, whose list is guarded by the manager's lock.
 */
package com.adobe.primetime.core.plugin;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugins by name, routes data requests to the named plugin and delivers the events
 * plugins trigger ("plugin:type") to the listeners registered for that plugin and type, "*"
 * matching any plugin or any type.
 */
public class PluginManager {

    private static final class Listener {
        final String plugin;
        final String type;
        final ICallback callback;
        final Object context;

        Listener(String plugin, String type, ICallback callback, Object context) {
            this.plugin = plugin;
            this.type = type;
            this.callback = callback;
            this.context = context;
        }
    }

    /**
     * The map keeps insertion order, so setup and destroy follow the order of addPlugin. Re-adding
     * a name replaces the plugin but keeps its first position.
     */
    private final Map<String, IPlugin> _plugins = new LinkedHashMap<>();
    private final List<Listener> _listeners = new ArrayList<>();

    public PluginManager() {
        Logger.enableLogging(this);
    }

    /**
     * Registers and bootstraps the plugin; a null plugin is skipped.
     */
    public void addPlugin(IPlugin plugin) {
        if (plugin == null) {
            Logger.warn(this, "#addPlugin() > Ignoring a null plugin.");
            return;
        }
        // The new plugin is bootstrapped even when it replaced one of the same name; the replaced
        // one is not destroyed here.
        _plugins.put(plugin.getName(), plugin);
        plugin.bootstrap(this);
    }

    /**
     * Runs each plugin's setup in the order the plugins were added.
     */
    public void setupPlugins() {
        // Iterates a copy, so a setup that adds a plugin does not break the loop; that new plugin
        // is not set up in this pass.
        for (IPlugin plugin : new ArrayList<>(_plugins.values())) {
            plugin.setup();
        }
    }

    public Boolean pluginExists(String name) {
        return _plugins.containsKey(name);
    }

    public Boolean isPluginInitialized(String name) {
        IPlugin plugin = _plugins.get(name);
        return plugin != null && plugin.isInitialized();
    }

    /**
     * The named plugin's answer for the key, or null when there is no such plugin.
     */
    public Object request(String pluginName, String key) {
        IPlugin plugin = _plugins.get(pluginName);
        return plugin != null ? plugin.resolveData(key) : null;
    }

    public synchronized void on(String pluginName, String type, ICallback callback, Object context) {
        _listeners.add(new Listener(pluginName, type, callback, context));
    }

    /**
     * Removes the listeners that match every non-null argument.
     */
    public synchronized void off(String pluginName, String type, ICallback callback, Object context) {
        // Walks backwards so remove(i) does not shift entries still to be checked. Callback and
        // context match by identity, names by equals.
        for (int i = _listeners.size() - 1; i >= 0; i--) {
            Listener l = _listeners.get(i);
            if ((pluginName == null || pluginName.equals(l.plugin))
                    && (type == null || type.equals(l.type))
                    && (callback == null || callback == l.callback)
                    && (context == null || context == l.context)) {
                _listeners.remove(i);
            }
        }
    }

    public void trigger(Event event) {
        // Limit 2 splits only at the first colon: "player:video_load" gives "player" and
        // "video_load", and "a:b:c" gives "a" and "b:c".
        String[] parts = event.getType().split(":", 2);
        List<Listener> targets = new ArrayList<>();
        // Matches are copied under the lock and called outside it, so a callback can call on or
        // off. A listener added during dispatch does not hear this event.
        synchronized (this) {
            for (Listener l : _listeners) {
                if (("*".equals(l.plugin) || l.plugin.equals(parts[0]))
                        && ("*".equals(l.type) || l.type.equals(parts[1]))) {
                    targets.add(l);
                }
            }
        }
        for (Listener l : targets) {
            l.callback.call(event);
        }
    }

    /**
     * Tears every plugin down and forgets them.
     */
    public void destroy() {
        // Plugins are destroyed in the order they were added, and only then are the listeners
        // dropped.
        for (IPlugin plugin : new ArrayList<>(_plugins.values())) {
            plugin.destroy();
        }
        _plugins.clear();
        synchronized (this) {
            _listeners.clear();
        }
    }
}
