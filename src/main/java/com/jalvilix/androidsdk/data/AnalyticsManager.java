/*
 * Builds a list of analytics plugins at construction from the flags active in the shared
 * JalvilixConfig. It then passes each lifecycle call and each data, internal and video event to
 * every plugin in the order they were added. MacroManager is always first and SmartXmlTracker
 * always last, with the optional plugins between them in a fixed order. collectData asks the
 * plugins in that same order.
 */
package com.jalvilix.androidsdk.data;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.analytics.AkamaiQosTracker;
import com.jalvilix.androidsdk.data.analytics.AnalyticsPlugin;
import com.jalvilix.androidsdk.data.analytics.ComScoreManager;
import com.jalvilix.androidsdk.data.analytics.ConvivaManager;
import com.jalvilix.androidsdk.data.analytics.MobileTestTracker;
import com.jalvilix.androidsdk.data.analytics.RealTimeAnalyticsManager;
import com.jalvilix.androidsdk.data.analytics.SmartXmlTracker;
import com.jalvilix.androidsdk.data.api.MacroManager;
import com.jalvilix.androidsdk.data.heartbeat.HeartbeatTracker;
import com.jalvilix.androidsdk.data.analytics.nielsen.NielsenManager;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

// manages all supported Analytics Plugins
public class AnalyticsManager
		implements SdkConstants.InternalEventListener,
				   JalvilixGlobals.JalvilixDataEventListener,
				   JalvilixGlobals.JalvilixVideoEventListener {
	private static final String TAG = AnalyticsManager.class.getSimpleName();
	/**
	 * Filled again in the constructor; holds AnalyticsPlugin objects in a raw list, so each use
	 * casts them.
	 */
	private ArrayList analyzers = new ArrayList();
	
	/**
	 * The Context is held weakly here, while each plugin that needs it gets the Context itself at
	 * construction.
	 */
	protected WeakReference contextRef;

	//-------------
	//- Constructor
	//-------------
	public AnalyticsManager(Context context) {
		
		// 1. Check Context & Config
		if (context == null) {			
			String errMsg = "Context is null or invalid! Unable to create Analytics Manager!";
            AnvtLog.e(TAG, errMsg);
            // A null Context stops construction with a logged JalvilixSDKException, before any
            // plugin is created.
            throw new JalvilixSDKException(errMsg);
		}
		
		JalvilixConfig config = JalvilixConfig.getInstance();		
		if (config == null) {
			String errMsg = "JalvilixConfig is not initialized! Unable to create Analytics Manager!";
            AnvtLog.e(TAG, errMsg);
            throw new JalvilixSDKException(errMsg);
		}
		
		// 2. Create Analytics Plugins		
		contextRef = new WeakReference(context);
        config = JalvilixConfig.getInstance();
        
        analyzers = new ArrayList();
        // Added without any config check and first in the list, so it gets every call before the
        // optional plugins.
        analyzers.add(new MacroManager());

		if (config.plugin.isActive(JalvilixConfig.Plugin.akamaiqos)) {
			analyzers.add(new AkamaiQosTracker(context));
		}

		if (config.plugin.isActive(JalvilixConfig.Plugin.jalvilixRT)) {
			analyzers.add(new RealTimeAnalyticsManager(context));
		}
		
     	if (config.plugin.isActive(JalvilixConfig.Plugin.comscore)) {
     		analyzers.add(new ComScoreManager(context));
     	}

		if (config.plugin.isActive(JalvilixConfig.Plugin.comscorevce)) {
			// TODO need to implement plugins
			AnvtLog.d(TAG, "Warning! ComScoreVCE is not implemented yet!");
		}

		if (config.plugin.isActive(JalvilixConfig.Plugin.conviva)) {
			// If building the Conviva plugin throws, the exception is dropped and construction
			// goes on without it.
			try { analyzers.add(new ConvivaManager(context)); }
			catch (Exception ex) { ; }
		}

        if (config.plugin.isActive(JalvilixConfig.Plugin.jalvilixMobileTest)) {
            analyzers.add(new MobileTestTracker());
        }

		if (config.plugin.isActive(JalvilixConfig.Plugin.heartbeat)) {
			analyzers.add(new HeartbeatTracker());
		}

		if (config.plugin.isActive(JalvilixConfig.Plugin.nielsentvr)) {
			analyzers.add(new NielsenManager(context));
		}

		// Always added, and last, whatever the config flags say.
		analyzers.add(new SmartXmlTracker());
        
        // all analytics plugins are installed
    }
	
	
	//------------
	//- API
	//------------
	public void start() {
		// Calls go out in list order; an exception from one plugin ends the loop, so later plugins
		// are not called.
		for (Object o : analyzers)
			((AnalyticsPlugin) o).start();
	}
	
	public void pause() {
		for (Object o : analyzers)
			((AnalyticsPlugin) o).pause();
	}
	
	public void stop() {
		for (Object o : analyzers)
			((AnalyticsPlugin) o).stop();
	}
	
	//-----------------
	//- Manager
	//-----------------
	@Override
	public boolean onDataEvent(JalvilixGlobals.DataEvent event, String url, Bundle details) {
		// Every plugin gets the event whatever it returns, and the caller always gets false.
		for (Object o : analyzers)
			((AnalyticsPlugin) o).onDataEvent(event, url, details);
			
		return false;
	}
	
	@Override
	public boolean onInternalEvent(SdkConstants.InternalEvent event, Bundle extra) {
		for (Object o : analyzers)			
			((AnalyticsPlugin) o).onInternalEvent(event, extra);
			
		return false;
	}

	@Override
	public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle extra) {
		for (Object o : analyzers)
			((AnalyticsPlugin) o).onVideoEvent(event, extra);

		return false;
	}
	
	// returns the first non-null result of the plugins
	public JSONObject collectData(AnalyticsPlugin.Request request, JSONObject data) {
		JSONObject val = null;

        // If MacroManager returns null and AkamaiQosTracker returns an object, the loop stops
        // there and later plugins are never asked; if none answers, null is returned.
        for (Object o : analyzers)	{
			val = ((AnalyticsPlugin) o).collectData(request, data);
			if (val != null) break;
		}

		return val;	
	}
}
