// Stand-in for android.support.v7.app.MediaRouteButton (mediarouter-v7 is not served): the cast
// button, a plain View; with no cast device it never has a route to offer.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A blank View, unlike the library's cast-icon button.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
