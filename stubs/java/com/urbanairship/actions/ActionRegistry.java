// Stand-in for Urban Airship 7.x com.urbanairship.actions.ActionRegistry (not served by any
// registry): action entries by name, with the default entries the app looks up ("^d" /
// "deep_link_action", "^u" / "open_external_url_action", "^mc" / "open_mc_action"), and the run
// of a push's actions that the service does when a push arrives or is opened.
package com.urbanairship.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.util.UriUtils;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {

    public interface Predicate {
        boolean apply(ActionArguments arguments);
    }

    public static class Entry {
        private Action defaultAction;
        private Predicate predicate;

        Entry(Action defaultAction) {
            this.defaultAction = defaultAction;
        }

        public void setDefaultAction(Action action) {
            this.defaultAction = action;
        }

        public void setPredicate(Predicate predicate) {
            this.predicate = predicate;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ActionRegistry() {
        // Only these three defaults are registered; Urban Airship's registry also starts with
        // others, such as the add and remove tags, landing page and share actions.
        registerAction(new ViewUriAction(), "^d", "deep_link_action");
        registerAction(new ViewUriAction(), "^u", "open_external_url_action");
        registerAction(new OpenRichPushInboxAction(), "^mc", "open_mc_action");
    }

    /** Registers the action under the names; the names leave any entry they had before. */
    public Entry registerAction(Action action, String... names) {
        Entry entry = new Entry(action);
        synchronized (entries) {
            for (String name : names) {
                entries.put(name, entry);
            }
        }
        return entry;
    }

    public Entry getEntry(String name) {
        synchronized (entries) {
            return entries.get(name);
        }
    }

    /**
     * Runs each named action with its value in the situation, as the service does for the actions
     * of a push (metadata carries the push message). An entry's predicate or the action itself
     * may refuse the arguments; a failing action is logged and does not stop the others.
     */
    public void runActions(Map<String, ActionValue> actions, int situation, Bundle metadata) {
        for (Map.Entry<String, ActionValue> named : actions.entrySet()) {
            Entry entry = getEntry(named.getKey());
            if (entry == null || entry.defaultAction == null) {
                continue;
            }
            ActionArguments arguments = new ActionArguments(situation, named.getValue(), metadata);
            if (entry.predicate != null && !entry.predicate.apply(arguments)) {
                continue;
            }
            Action action = entry.defaultAction;
            try {
                if (action.acceptsArguments(arguments)) {
                    action.perform(arguments);
                }
            } catch (RuntimeException e) {
                Log.e("ActionRegistry", "Action " + named.getKey() + " failed", e);
            }
        }
    }

    /** Opens the value's URI with the app that handles it (deep links and external URLs). */
    private static class ViewUriAction extends Action {
        @Override
        public boolean acceptsArguments(ActionArguments arguments) {
            int situation = arguments.getSituation();
            return situation != 1 && situation != 5 && UriUtils.parse(arguments.getValue().getString()) != null;
        }

        @Override
        public ActionResult perform(ActionArguments arguments) {
            Context context = UAirship.getApplicationContext();
            Uri uri = UriUtils.parse(arguments.getValue().getString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
            return ActionResult.newEmptyResult();
        }
    }
}
