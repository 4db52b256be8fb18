// Stand-in for the Cast Companion Library's MiniController (not served by any registry): the
// mini controller view; it has nothing to show without a cast device, so it stays empty.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MiniController extends RelativeLayout implements IMiniController {

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
