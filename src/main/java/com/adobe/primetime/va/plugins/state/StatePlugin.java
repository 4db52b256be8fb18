/*
 * Keeps the ErrorInfo from the latest error event raised by any plugin and hands it to other
 * plugins under the error_info data key. bootstrap registers the listener and the getter, and
 * _teardown removes the wildcard listener.
 */
package com.adobe.primetime.va.plugins.state;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.plugin.PluginManager;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin that stores the last reported error info
 */
public class StatePlugin extends BasePlugin
{
    private static final String NAME = "state";

    // Internal state variables
    private ErrorInfo _errorInfo;

    public StatePlugin()
    {
        super(NAME);
    }

    @Override
    public void bootstrap(PluginManager pluginManager) {
        // The base bootstrap runs before _pluginManager is used on the lines below.
        super.bootstrap(pluginManager);

        // Register listeners
        _pluginManager.on("*", "error", _onError, this);

        // Register data getters
        _dataResolver = new HashMap<String, Object>();
        ((Map<String, Object>) _dataResolver).put("error_info", new ICallback() {
            @Override
            public Object call(Object param) {
                // Gives null while the plugin is disabled, and also before any error event has
                // arrived.
                return _isEnabled ? _errorInfo : null;
            }
        });
    }

    @Override
    protected void _teardown() {
        Logger.debug(this, "#_teardown()");
        _pluginManager.off("*", null, null, this);
    }

    private ICallback _onError = new ICallback()
    {
        @Override
        public Object call(Object param)
        {
            final Event e = (Event) param;
            // Each error overwrites the one before, so only the latest is kept; the event data
            // must be an ErrorInfo or the cast throws.
            _errorInfo = (ErrorInfo) e.getData();
            return null;
        }
    };
}
