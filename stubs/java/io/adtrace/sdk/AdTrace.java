// Stand-in for the AdTrace ad-tracking SDK (io.adtrace.sdk.AdTrace): trackEvent only writes the event to the log.
package io.adtrace.sdk;

import android.util.Log;

public final class AdTrace {

    public static void trackEvent(AdTraceEvent event) {
        Log.d("AdTrace", "event " + event.token + " value " + event.eventValue);
    }
}
