// Stand-in for Urban Airship 7.x com.urbanairship.actions.Action (not served by any registry):
// an action the registry runs for a push's action name.
package com.urbanairship.actions;

public abstract class Action {

    /** Whether the action can run with these arguments; by default it can. */
    public boolean acceptsArguments(ActionArguments arguments) {
        return true;
    }

    public abstract ActionResult perform(ActionArguments arguments);
}
