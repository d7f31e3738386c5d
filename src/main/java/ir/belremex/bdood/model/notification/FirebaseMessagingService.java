/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. An incoming data message of type
 * invoice ends the locally tracked trip, but only when the stored splash data lists started trips.
 * EndTrip then saves the trip id as ended, clears the started list and broadcasts the end so other
 * components can react. New tokens are saved to SharedPreference.
 */
package ir.belremex.bdood.model.notification;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import ir.belremex.bdood.broadcast.BroadcastManager;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetTripDetail;
import ir.belremex.bdood.model.utility.SharedPreference;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("FirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            // A missing type key yields null, which the next check skips instead of letting the
            // switch on a null String throw.
            String type = remoteMessage.getData().get("type");
            if (type != null)
                switch (type) {
                    case "invoice":
                        // An invoice ends the currently running trip
                        SharedPreference sharedPreference = new SharedPreference(this);
                        // Invoices are ignored when no trip is recorded as started, so a late or
                        // repeated invoice does not clear anything.
                        if (sharedPreference.getSplash().getStartedTrips() != null && sharedPreference.getSplash().getStartedTrips().size() > 0)
                            EndTrip(remoteMessage.getData());
                        break;
                    default:
                        break;
                }
            if (remoteMessage.getData().size() > 0) {
                Log.d("FirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            } else {
                // Reached only for a data map with no entries.
                handleNow();
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    private void EndTrip(Map<String, String> notificatiionData) {

        // The trip id is read from the tripId key of the data map; if the key is absent, null is
        // passed on.
        ModelGetTripDetail modelGetTripDetail=new ModelGetTripDetail();
        modelGetTripDetail.setTripId(notificatiionData.get("tripId"));
        SharedPreference preference=new SharedPreference(getApplicationContext());
        preference.setTripEnd(modelGetTripDetail.getTripId());
        preference.clearStartedTrips();
        // The broadcast goes out after the preferences are updated, so receivers that read them
        // already see the trip as ended.
        BroadcastManager.getInstance().sendTripEndBroadcast(FirebaseMessagingService.this);
    }

    @Override
    public void onNewToken(String s) {
        Log.d("FirebaseMsgService", "Refreshed token");
        new SharedPreference(this).setFireBaseToken(s);

        sendRegistrationToServer(s);
    }

    private void handleNow() {
        Log.d("FirebaseMsgService", "Short lived task is done.");
    }

    private void sendRegistrationToServer(String s) {

    }
}
