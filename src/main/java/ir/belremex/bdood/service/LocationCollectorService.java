/*
 * Runs a foreground service that records the device location for one trip at a time. A
 * COMMAND_START intent moves the service to the foreground with a notification, opens a
 * LocationCacheWriter for the trip id and requests fused location updates. Each update becomes a
 * _ModelTripLocation with a computed speed, which is kept in memory and written to the cache. A
 * COMMAND_TERMINATE intent or the trip-end broadcast leaves the foreground and stops the service;
 * onDestroy then unregisters the receiver, releases the writer and stops the updates.
 */
package ir.belremex.bdood.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import ir.belremex.bdood.R;
import ir.belremex.bdood.broadcast.BroadcastManager;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.helper.LocationCacheWriter;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripLocation;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationCollectorService extends Service {
    private static final String TAG = LocationCollectorService.class.getSimpleName();


    /**
     * Local binder that hands back this service object itself, so only callers in the same process
     * can use it, for example to ask isInForeground.
     */
    public class CollectorBinder extends Binder {
        public LocationCollectorService getService() {
            return LocationCollectorService.this;
        }
    }

    private CollectorBinder mBinder = new CollectorBinder();

    /**
     * True between goToForeground and terminate. It stops the notification from being posted twice
     * and stops stopForeground from being called when the service is not in the foreground.
     */
    private boolean mInForeground;
    private FusedLocationProviderClient mLocationProvider;
    private LocationCallback mLocationCallback;

    private String mTripId;
    private BroadcastReceiver mTripEndReceiver;

    private LocationCacheWriter mCacheWriter;
    /**
     * Holds every location of the current trip in arrival order. It is cleared only when the same
     * trip id is started again.
     */
    private List<_ModelTripLocation> mTripLocationInfo;
    /**
     * Together with mLastUpdateMillis, holds the previous fix and its wall-clock time for
     * calculateSpeed. A time of 0 means there has been no fix yet.
     */
    private Location mLastLocation;
    private long mLastUpdateMillis;
    private SimpleDateFormat mDateFormat;

    private Bitmap mLargeIcon;

    public LocationCollectorService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // START_STICKY lets the system restart the service after it is killed, with a null intent.
        // handleCommand ignores that intent, so a restarted service collects nothing until a new
        // start command arrives.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void init() {
        // Registered here and unregistered in release, so the receiver lives exactly as long as
        // the service.
        mTripEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTripEnded();
            }
        };
        BroadcastManager.getInstance().registerTripEndBroadcast(this, mTripEndReceiver);

        mTripLocationInfo = new ArrayList<>();
        mLargeIcon = Helper.getBitmapFromVectorDrawable(this, R.drawable.ic_notification_large);
        mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        mLocationProvider = new FusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the newest location in a result is used; any earlier ones in the same batch
                // are dropped.
                onLocationReceived(locationResult.getLastLocation());
            }
        };
    }

    private void release() {
        BroadcastManager.getInstance().unregisterTripEndBroadcast(this, mTripEndReceiver);
        if (mCacheWriter != null) {
            mCacheWriter.release();
        }
        if (mLocationProvider != null && mLocationCallback != null) {
            mLocationProvider.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Speed is computed before the previous fix is overwritten below, because calculateSpeed needs
     * the old location and time.
     */
    private void onLocationReceived(final Location location) {
        final long curTimeMillis = System.currentTimeMillis();
        final Float speed = calculateSpeed(mLastLocation, location, mLastUpdateMillis, curTimeMillis);
        final Double altitude = location.hasAltitude() ? location.getAltitude() : null;
        final Float bearing = location.hasBearing() ? location.getBearing() : null;
        final _ModelTripLocation tripLocationInfo = new _ModelTripLocation(mDateFormat.format(new Date(curTimeMillis)),
                location.getLatitude(), location.getLongitude(), altitude, speed, bearing);

        mLastLocation = location;
        mLastUpdateMillis = curTimeMillis;

        // mCacheWriter is set by this point, because updates are only requested in handleCommand
        // after a writer has been created.
        mTripLocationInfo.add(tripLocationInfo);

        // Save location to cache
        mCacheWriter.write(tripLocationInfo);
    }

    private LocationRequest createLocationRequest() {
        //10 seconds
        final long UPDATE_INTERVAL = 1000 * 10;
        //5 seconds
        final long FASTEST_INTERVAL = 1000 * 5;
        // Asks for high accuracy, an update about every 10 s but never faster than every 5 s, and
        // only after the device has moved at least 100 m. A device that stays in place therefore
        // adds no points.
        return new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setSmallestDisplacement(100);
    }

    @SuppressLint("MissingPermission")
    private void handleCommand(final Intent intent) {
        // The null case covers a sticky restart. An intent with no action, or with an action not
        // listed below, is ignored as well.
        if (intent == null || intent.getAction() == null)
            return;

        final String action = intent.getAction();
        switch (action) {
            case "ir.belremex.bdood.COMMAND_START":
                // Runs on every start command, but the notification is posted only once because
                // goToForeground checks mInForeground.
                goToForeground();
                final String newTripId = intent.getStringExtra("extra_trip_id");
                // Only a repeat start with the current trip id resets the collected data. A
                // different id keeps the list. Either way the current writer is released and a
                // new one started.
                if (mTripId != null && mTripId.equals(newTripId)) {
                    /*
                     * started again for the current trip id:
                     * drop the collected locations and the current cache before restarting
                     * */
                    mTripLocationInfo.clear();
                    mLocationProvider.removeLocationUpdates(mLocationCallback);
                }
                if (mCacheWriter != null) {
                    mCacheWriter.release();
                }
                mTripId = newTripId;
                // The writer is created before requestLocationUpdates, so the first callback
                // already has a target to write to.
                mCacheWriter = new LocationCacheWriter(this, mTripId);
                // A null looper delivers the callbacks on the calling thread's looper, which is
                // the service's main thread here.
                mLocationProvider.requestLocationUpdates(createLocationRequest(), mLocationCallback, null);
                break;
            case "ir.belremex.bdood.COMMAND_TERMINATE":
                terminate();
                break;
        }
    }


    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private boolean createNotificationChannel() {
        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager != null) {
            // An existing channel is reused without changes. The id must match the one passed to
            // the builder in createNotification.
            NotificationChannel channel = notificationManager.getNotificationChannel("ir.belremex.bdood.CHANNEL_LOCATION_COLLECTOR");
            if (channel != null) {
                return true;
            }

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
            channel = new NotificationChannel("ir.belremex.bdood.CHANNEL_LOCATION_COLLECTOR",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
//            LED show
            channel.enableLights(true);
            // getSoundUri returns null, so the channel plays no sound.
            channel.setSound(getSoundUri(), null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            return true;
        }
        return false;
    }

    private Notification createNotification() {
        Intent intent;
        SharedPreference sharedPreference = new SharedPreference(this);
        // When a started trip is stored, tapping the notification opens SplashActivity with the
        // first trip passed as JSON. Otherwise the content intent is an empty Intent.
        if (sharedPreference.getSplash().getStartedTrips() != null && sharedPreference.getSplash().getStartedTrips().size() > 0){
            _ModelTrip rentingTrip = sharedPreference.getSplash().getStartedTrips().get(0);
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(rentingTrip));
        }else{
            intent  = new Intent();
        }


        // Request code 1 with FLAG_UPDATE_CURRENT means each new notification replaces the extras
        // of an earlier pending intent that has the same code.
        return new NotificationCompat.Builder(this, "ir.belremex.bdood.CHANNEL_LOCATION_COLLECTOR")
                .setContentTitle(getString(R.string.notif_title))
                .setContentText(getString(R.string.notif_desc))
                .setSmallIcon(R.mipmap.app_icon)
                .setSound(getSoundUri())
                .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLargeIcon(mLargeIcon)
                .build();
    }

    private Uri getSoundUri() {
        return null;
    }

    private Float calculateSpeed(final Location lastLocation, final Location curLocation, final long lastUpdate, final long curTime) {
        // Returns null for the first fix (no previous location, lastUpdate 0) and when the time
        // does not increase. For example, 50 m between fixes taken 10000 ms apart gives 50 / 10.0
        // = 5.0 m/s.
        if (lastLocation == null || curLocation == null || lastUpdate <= 0 || curTime <= 0 || curTime <= lastUpdate)
            return null;
        float distance = lastLocation.distanceTo(curLocation);
        // The time is measured from when the updates arrived, not from the fixes' own timestamps.
        float time = (curTime - lastUpdate) / 1000f;
        float speed = distance / time;
        return (Float.isNaN(speed) || Float.isInfinite(speed)) ? null : speed;
    }


    public boolean isInForeground() {
        return mInForeground;
    }

    private void goToForeground() {
        if (!mInForeground) {
            if (isOreoOrLater()) {
                createNotificationChannel();
            }
            // Uses notification id 1001. stopForeground(true) in terminate removes this
            // notification.
            startForeground(1001, createNotification());
            mInForeground = true;
        }
    }

    private void terminate() {
        if (mInForeground) {
            stopForeground(true);
            mInForeground = false;
        }
        // Once no clients are bound, stopSelf leads to onDestroy, where release frees the writer
        // and stops the location updates.
        stopSelf();
    }

    /**
     * Called by the trip-end broadcast receiver, and ends collection the same way
     * COMMAND_TERMINATE does.
     */
    private void onTripEnded() {
        Log.e(TAG, "Trip is ended!");
        terminate();
    }
}
