/*
 * Controls LocationCollectorService through intents. start sends a start command carrying the trip
 * id, stop sends a terminate command, and bind connects a ServiceConnection subclass, creating the
 * service if needed. The single shared instance holds no state.
 */
package ir.belremex.bdood.helper;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.core.content.ContextCompat;

import ir.belremex.bdood.service.LocationCollectorService;

public class LocationCollector {

    private static LocationCollector sInstance = new LocationCollector();

    private LocationCollector() {}

    public static LocationCollector getInstance() {
        return sInstance;
    }

    public boolean start(Context context, String tripId) {
        Intent serviceIntent = createServiceIntent(context);
        serviceIntent.setAction("ir.belremex.bdood.COMMAND_START");
        serviceIntent.putExtra("extra_trip_id", tripId);
        // startForegroundService is used for both commands, and the boolean result is false
        // whatever happens.
        ContextCompat.startForegroundService(context, serviceIntent);
        return false;
    }

    public boolean stop(Context context) {
        Intent serviceIntent = createServiceIntent(context);
        serviceIntent.setAction("ir.belremex.bdood.COMMAND_TERMINATE");
        ContextCompat.startForegroundService(context, serviceIntent);
        return false;
    }

    private Intent createServiceIntent(Context context) {
        return new Intent(context, LocationCollectorService.class);
    }

    public void bind(Context context, Connection connection) {
        Intent serviceIntent = new Intent(context, LocationCollectorService.class);
        // BIND_AUTO_CREATE creates the service for this binding if it is not already running.
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public interface ResultListener<T> {
    }

    public static abstract class Connection implements ServiceConnection {
    }

}
