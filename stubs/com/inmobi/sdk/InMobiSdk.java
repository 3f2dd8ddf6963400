/* Stand-in for the InMobi ad SDK (not served by any registry here): init does nothing; no ads are shown. */
package com.inmobi.sdk;

import android.content.Context;
import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {}

    public static void init(Context context, String accountId, JSONObject consentObject) {
        // Plain stand-in: nothing to set up.
    }
}
