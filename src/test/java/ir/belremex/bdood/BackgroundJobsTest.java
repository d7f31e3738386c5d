/*
 * Tests work the app does off screen: collecting locations during a trip, writing them to a cache
 * file, push messages that end a trip or refresh the push token, and the declared scheduled job
 * service. Each test gets a fresh stub server and a registered rider, with network and location
 * permissions granted. The system's side, creating a started service and connecting a bind to it,
 * is played by hand through startedService and bindable, since Robolectric records start and bind
 * requests instead of carrying them out. Job 42 changes the default time zone, and tearDown
 * restores the zone that was captured when the test instance was made.
 */
package ir.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.firebase.jobdispatcher.JobParameters;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import ir.belremex.bdood.helper.LocationCacheWriter;
import ir.belremex.bdood.helper.LocationCollector;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripLocation;
import ir.belremex.bdood.model.notification.FirebaseMessagingService;
import ir.belremex.bdood.model.notification.bdoodJobService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.PeymentTripActivity;
import ir.belremex.bdood.presenter.activity.RentingActivity;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.service.LocationCollectorService;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 42-45: trip locations, trip end by push, push token, scheduled job. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String MOBILE = "09121110042";

    /**
     * Captured when the instance is constructed, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private BdoodServer server;
    private Application app;
    private SharedPreference pref;

    @Before
    public void setUp() throws Exception {
        server = Host.freshServer();
        app = RuntimeEnvironment.getApplication();
        pref = new SharedPreference(app);
        Fixtures.registeredRider(server, MOBILE);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void job42_collectorRecordsTheTripsFixes() throws Exception {
        // A ride in the afternoon: the clock here reads 15 o'clock.
        int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
        // The offset is chosen so that local time reads 15 o'clock now: with UTC hour 9, (15 - 9 +
        // 24) % 24 = 6 hours, and 9 + 6 = 15.
        TimeZone.setDefault(new SimpleTimeZone((int) TimeUnit.HOURS.toMillis((15 - utcHour + 24) % 24), "afternoon"));
        // A trip already started on the server, whose id names the cache file.
        String tripId = Fixtures.runningTrip("1000000001").getTripId();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, the fixes simulated below reach the collector.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationCollector.getInstance().start(app, tripId);
        // LocationCollector only asks the system to start the service; startedService builds it
        // with that command.
        ServiceController<LocationCollectorService> collector = startedService();
        LocationCollectorService service = collector.get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // Tapping the foreground notification opens the splash with the running trip as JSON, so
        // the app can return to the trip.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(tripId, new Gson().fromJson(tap.getStringExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY"), _ModelTrip.class).getTripId());

        // A one-element array, so the anonymous callback can write a result that the test reads
        // afterwards.
        boolean[] inForeground = new boolean[1];
        // Registers this service's binder, so the bind below connects to this same instance.
        bindable(service);
        LocationCollector.getInstance().bind(app, new LocationCollector.Connection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                inForeground[0] = ((LocationCollectorService.CollectorBinder) binder).getService().isInForeground();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Delivers onServiceConnected, which only happens when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inForeground[0]);
        // Clears the earlier start request, so the stop command below is the next one recorded.
        shadowOf(app).clearStartedServices();

        double[] latitudes = {35.70, 35.71, 35.72};
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitudes[i]);
            fix.setLongitude(51.40);
            // Elapsed times of 10, 20 and 30 seconds, so each fix is newer than the one before.
            fix.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(10 * (i + 1)));
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File cache = new File(app.getCacheDir(), tripId + ".bdood");
        // One line per fix; the file is written asynchronously, so the test polls, and a missing
        // file reads as no lines.
        assertTrue(Host.runUntil(() -> lines(cache).size() == 3, 2000));
        assertTrue(lines(cache).get(2).contains("\"latitude\":\"35.72\""));
        // Dates are written as day-month-year in the default zone, and the hour pattern accepts 15
        // through 29, so a UTC timestamp fails and a clock that moves past 15 during the test
        // still passes.
        assertTrue(lines(cache).get(2), lines(cache).get(2).matches(".*\"date\":\"\\d\\d-\\d\\d-\\d{4} (1[5-9]|2\\d):.*"));

        LocationCollector.getInstance().stop(app);
        // The stop request is delivered as start command 2; the service stops itself and leaves
        // the foreground.
        collector.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isInForeground());
    }

    @Test
    public void pointsWrittenJustBeforeReleaseReachTheCache() {
        LocationCacheWriter writer = new LocationCacheWriter(app, "T42");
        for (int i = 0; i < 200; i++)
            writer.write(new _ModelTripLocation("16-12-2026 15:00:00", 35.7, 51.4, null, null, null));
        writer.release();
        File cache = new File(app.getCacheDir(), "T42.bdood");
        // Release must still let every queued point reach the file, all 200 lines of them.
        assertTrue(Host.runUntil(() -> lines(cache).size() == 200, 2000));
    }

    @Test
    public void job43_invoicePushEndsTheRunningTrip() throws Exception {
        _ModelTrip trip = Fixtures.runningTrip("1000000002");
        RentingActivity renting = Robolectric.buildActivity(RentingActivity.class, new Intent(app, RentingActivity.class)
                .putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(trip))).setup().get();
        // Opening the renting screen started the collector, which is picked up here with its start
        // command.
        LocationCollectorService collector = startedService().get();
        FirebaseMessagingService fcm = Robolectric.buildService(FirebaseMessagingService.class).create().get();

        fcm.onMessageReceived(push("news", null));
        // A push of any other type leaves the started trip in the cached splash.
        assertEquals(1, pref.getSplash().getStartedTrips().size());

        // The trip is ended on the server first, as an invoice push arrives after that.
        assertTrue(server.endTrip(trip.getTripId()));
        // An invoice push for this trip removes it from the cached splash and stops the collector.
        fcm.onMessageReceived(push("invoice", trip.getTripId()));
        assertTrue(pref.getSplash().getStartedTrips().isEmpty());
        assertTrue(shadowOf(collector).isStoppedBySelf());

        // The payment screen is started after a short delay, so the looper is run 200 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PeymentTripActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY").contains(trip.getTripId()));
        // The renting screen finishes once payment takes over.
        assertTrue(renting.isFinishing());
    }

    @Test
    public void job44_pushTokenKeptCurrentAndSentWithSplash() throws Exception {
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("refreshed-token");
        // A new token from the messaging service is stored in preferences straight away.
        assertEquals("refreshed-token", pref.getFireBaseToken());

        String current = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The splash binds the collector, so a binder is registered for it first.
        bindable(Robolectric.buildService(LocationCollectorService.class).create().get());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash replaces the stored token with the instance's current one.
        assertEquals(current, pref.getFireBaseToken());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        BdoodServer.User user = server.users.get(MOBILE);
        // The token reaches the server through the splash's request, which completes
        // asynchronously.
        assertTrue(Host.runUntil(() -> user.notificationToken != null, 3000));
        assertEquals(current, user.notificationToken);
        // The splash's answer is handled (it routes on) before the next test begins.
        assertTrue(Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
    }

    @Test
    public void job45_scheduledJobServiceIsDeclaredAndFinishesAtOnce() {
        List<ResolveInfo> declared = app.getPackageManager().queryIntentServices(
                new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(app.getPackageName()), 0);
        // The manifest declares this service for the JobDispatcher execute action.
        assertEquals(bdoodJobService.class.getName(), declared.get(0).serviceInfo.name);
        bdoodJobService job = Robolectric.buildService(bdoodJobService.class).create().get();
        JobParameters params = new JobParameters() {
        };
        // In the JobDispatcher contract, false from onStartJob means no work is left running, and
        // false from onStopJob means the job is not rescheduled.
        assertFalse(job.onStartJob(params));
        assertFalse(job.onStopJob(params));
    }

    /** The system's part: the service LocationCollector asked for is created and given its command. */
    private ServiceController<LocationCollectorService> startedService() {
        Intent command = shadowOf(app).getNextStartedService();
        // Only a start command carrying this action is accepted as the collector's start.
        assertEquals("ir.belremex.bdood.COMMAND_START", command.getAction());
        // Creates the service and delivers the command with start id 1, as the system would.
        return Robolectric.buildService(LocationCollectorService.class, command).create().startCommand(0, 1);
    }

    private void bindable(LocationCollectorService service) {
        // Maps the service's component to the binder its onBind returns, so bindService calls
        // connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationCollectorService.class),
                service.onBind(new Intent(app, LocationCollectorService.class)));
    }

    private static RemoteMessage push(String type, String tripId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        // tripId may be null, as for the news push; the map then holds a null value.
        data.put("tripId", tripId);
        return new RemoteMessage(data);
    }

    private static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (IOException e) {
            // A file that does not exist yet reads as no lines, so polling callers keep waiting
            // instead of failing.
            return new ArrayList<>();
        }
    }
}
