/*
 * Sends and receives a trip-ended signal inside the app process through LocalBroadcastManager,
 * behind one shared instance created when the class loads. Receivers registered through
 * registerTripEndBroadcast get the intent that sendTripEndBroadcast sends, and callers pair each
 * registration with unregisterTripEndBroadcast on the same receiver.
 */
package ir.belremex.bdood.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastManager {

    private static BroadcastManager sInstance = new BroadcastManager();

    private BroadcastManager() {}

    public static BroadcastManager getInstance() {
        return sInstance;
    }

    public void registerTripEndBroadcast(Context context, BroadcastReceiver receiver) {
        // The action string has to match the one sent below, or registered receivers never fire.
        IntentFilter filter = new IntentFilter("ir.belremex.bdood.ACTION_TRIP_ENDED");
        LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver, filter
        );
    }

    public void unregisterTripEndBroadcast(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                receiver
        );
    }

    public void sendTripEndBroadcast(Context context) {
        final Intent intent = new Intent("ir.belremex.bdood.ACTION_TRIP_ENDED");
        // sendBroadcastSync runs the matching receivers on the calling thread before it returns.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

}
