// Stand-in for Urban Airship 7.x com.urbanairship.actions.OpenRichPushInboxAction (not served by
// any registry): the "^mc" action that opens the rich push inbox (message center) activity.
package com.urbanairship.actions;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

public class OpenRichPushInboxAction extends Action {

    /** Intent actions of the app activity that shows the inbox or one of its messages. */
    private static final String VIEW_INBOX_INTENT_ACTION = "com.urbanairship.VIEW_RICH_PUSH_INBOX";
    private static final String VIEW_MESSAGE_INTENT_ACTION = "com.urbanairship.VIEW_RICH_PUSH_MESSAGE";

    @Override
    public boolean acceptsArguments(ActionArguments arguments) {
        int situation = arguments.getSituation();
        // Not run when a push merely arrives or from a background button.
        return situation != 1 && situation != 5;
    }

    @Override
    public ActionResult perform(ActionArguments arguments) {
        Context context = UAirship.getApplicationContext();
        String messageId = arguments.getValue().getString();
        Intent intent = new Intent(messageId == null ? VIEW_INBOX_INTENT_ACTION : VIEW_MESSAGE_INTENT_ACTION)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (messageId != null) {
            intent.putExtra("com.urbanairship.richpush.MESSAGE_ID", messageId);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        return ActionResult.newEmptyResult();
    }
}
