/* Stand-in for the InMobi ad SDK's banner view (not served by any registry here): an empty
 * FrameLayout, usable from XML layouts; load() shows no ad. */
package com.inmobi.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InMobiBanner extends FrameLayout {
    public InMobiBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows no ad. */
    public void load() {
    }
}
