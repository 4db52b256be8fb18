// Stand-in for Urban Airship 7.x com.urbanairship.actions.ActionResult (not served by any
// registry): what an action run gives back; the app's actions give back empty results.
package com.urbanairship.actions;

public class ActionResult {

    private ActionResult() {
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult();
    }
}
