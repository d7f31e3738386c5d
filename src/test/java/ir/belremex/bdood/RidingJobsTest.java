/*
 * Drives the riding flow end to end under Robolectric: map, scanning and unlocking, the renting
 * screen, ending by locking, and paying by portal, wallet or scores, against the stub BdoodServer
 * and FakeLock. setUp gives each test a fresh server with a registered rider, granted permissions,
 * an enabled GPS provider and an enabled Bluetooth adapter whose state it records. Tests act
 * through views and through reflection into activity fields, feed GPS fixes and camera frames,
 * then wait with run or next, which poll the main looper through Host.runUntil. Server state such
 * as trip status, points, orders, wallet and score is set or checked directly on the stub.
 */
package ir.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ir.belremex.bdood.model.entity.networkRecive.ModelSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.GetBikeNumberActivity;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.PeymentTripActivity;
import ir.belremex.bdood.presenter.activity.RentingActivity;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.service.LocationCollectorService;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;
import ir.belremex.locklibrary.lock.LockManager;
import ir.belremex.locklibrary.protocol.ProtocolManager.ProcessFailEnum;
import ir.belremex.locklibrary.protocol.ProtocolManager.ProcessResultEnum;
import ir.belremex.locklibrary.stub.FakeLock;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Riding jobs 17-22: map, scan and unlock, renting, lock to end, pay the trip, pay with scores. */
@RunWith(RobolectricTestRunner.class)
public class RidingJobsTest {
    /**
     * Prefix of the scanned link; the bike serial follows the bid parameter, and job18 shows that
     * a link with id instead is refused.
     */
    private static final String QR = "http://www.bikeshare.example/download/app.html?bid=";
    private BdoodServer server;
    private BdoodServer.User rider;
    private Application app;
    private LocationManager gps;
    private BluetoothAdapter adapter;
    /**
     * Last Bluetooth state relayed to the app; run compares the adapter against it on each poll
     * and broadcasts ACTION_STATE_CHANGED when it differs.
     */
    private int btState;
    /**
     * Time base for simulated fixes; fix adds 20 s before each use, so successive fixes carry
     * strictly increasing times.
     */
    private long fixTime = 1_700_000_000_000L;

    @Before
    public void setUp() throws Exception {
        server = Host.freshServer();
        app = RuntimeEnvironment.getApplication();
        // Later tests change this rider's score and wallet directly on the stub.
        rider = Fixtures.registeredRider(server, "09121110017");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so that fix can deliver locations through it.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // Recorded after enable() so run only relays changes that come later.
        btState = adapter.getState();
    }

    @Test
    public void job17_mapShowsBikesAndParkingsAfterAFix() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView map = main.findViewById(R.id.mapView);
        run(() -> markers(map) == 5, 5000); // 3 parkings and 2 virtual ones
        // The scan button stays hidden until the first fix arrives.
        assertEquals(View.GONE, main.findViewById(R.id.btn_scan).getVisibility());
        fix(35.7012, 51.4012);
        run(() -> markers(map) == 10, 5000); // and the 5 bikes near the rider
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_scan).getVisibility());
        // Mistake: the rider drags the map far out of town; no bikes there.
        map.getController().setCenter(new GeoPoint(36.5, 52.5));
        // A touch-up after moving the center ends the drag; the screen then shows markers for the
        // far center, where only the five parking markers remain.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        run(() -> markers(map) == 5, 5000);
        // The my-location button followed by a new fix brings the five bikes back.
        main.findViewById(R.id.imgView_myLocation).performClick();
        fix(35.7012, 51.4012);
        run(() -> markers(map) == 10, 5000);
    }

    @Test
    public void job17_mapWithoutParkingsOrLeftAtOnceGoesOnQuietly() {
        // Every call to this endpoint now answers 500.
        server.failing.put("vehicle/findparking", 500);
        MapView map = mainWithFix().findViewById(R.id.mapView);
        run(() -> markers(map) >= 5, 5000); // the bikes, without parkings
        // A condition that never holds just keeps the looper running for 300 ms so the failed
        // parking call can finish.
        Host.runUntil(() -> false, 300);
        assertTrue(ShadowLog.getLogsForTag("ApiCallback").isEmpty()); // the parkings' 500 was read without an error
        // The rider leaves the map before its service area is drawn.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Idling after destroy lets late callbacks run against the destroyed activity; the test
        // passes if none of them throws.
        idle(1500);
    }

    @Test
    public void job18_scanningTheQrUnlocksTheBikeAndStartsTheTrip() throws Exception {
        // The lock is advertised under this MAC; the app must find and open it, which the run on
        // lock.open below waits for.
        FakeLock lock = new FakeLock("AA:BB:CC:DD:EE:03", false);
        lock.advertise();
        MainActivity main = mainWithFix();
        main.findViewById(R.id.btn_scan).performClick();
        Dialog guide = ShadowDialog.getLatestDialog(); // the renting guide, confirmed on its last page
        // Idling lays out the guide dialog so its button has a real height before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.findViewById(R.id.dialog_button).getHeight() > 0);
        // Three clicks walk the guide to its last page and confirm it, which starts the scanner
        // for a result.
        for (int page = 0; page < 3; page++)
            guide.findViewById(R.id.dialog_button).performClick();
        // The scanner is not launched for real; the test builds it from the captured request and
        // later hands its result back to main with receiveResult.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        GetBikeNumberActivity scanner = Robolectric.buildActivity(GetBikeNumberActivity.class, request).setup().get();
        // Mistake: a QR code of something else.
        showQr(scanner, "http://www.bikeshare.example/download/app.html?id=1000000003");
        assertEquals("خطا در شناسایی قفل", ShadowToast.getTextOfLatestToast());
        // Tapping the scanner view before the next frame, as the rider would to scan again.
        scanner.findViewById(R.id.scanner_view).performClick();
        showQr(scanner, QR + "1000000003");
        // A valid link makes the scanner finish with the serial as its result.
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        View content = main.findViewById(android.R.id.content);
        // The sticky alert is shown while unlocking and must be gone once renting opens.
        assertNotNull(content.findViewWithTag("STIKY_ALERT_TAG")); // "opening the lock"
        // Opening can take a while, so the run relays Bluetooth state changes for up to 20 s.
        run(() -> lock.open, 20000);
        Intent renting = next(i -> is(i, RentingActivity.class), 20000);
        assertNull(content.findViewWithTag("STIKY_ALERT_TAG"));
        // The trip handed to the renting screen carries the scanned serial and the MAC of the lock
        // that was opened.
        _ModelTrip trip = new Gson().fromJson(renting.getStringExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY"), _ModelTrip.class);
        assertEquals("1000000003", trip.getLockSerial());
        assertEquals("AA:BB:CC:DD:EE:03", trip.getLockMac());
        assertEquals(BdoodServer.Trip.STARTED, server.trips.get(trip.getTripId()).status);
        // The started trip is also cached in the splash, where RegisterAcivity looks for a running
        // trip on the next start.
        assertEquals(trip.getTripId(), new SharedPreference(app).getSplash().getStartedTrips().get(0).getTripId());
    }

    @Test
    public void job19_rentingScreenRunsTheClockAndProgress() throws Exception {
        long begin = System.currentTimeMillis();
        // The server trip is back-dated 31 min 5 s, and refreshSplash caches the splash that now
        // lists it.
        runningTrip("1000000002", 31 * 60000 + 5000);
        refreshSplash();
        ActivityController<RentingActivity> screen = Robolectric.buildActivity(RentingActivity.class,
                rentingIntent(new SharedPreference(app).getSplash().getStartedTrips().get(0))).setup();
        RentingActivity renting = screen.get();
        fix(35.7025, 51.3990);
        // The clock goes on from the server's duration with the wall clock.
        TextView clock = renting.findViewById(R.id.TimeCounter);
        // Lower bound is the server's 1865 s; the upper bound adds one second of rounding and the
        // real seconds spent since begin, because the clock follows the wall clock.
        long shown = seconds(clock);
        assertTrue(shown >= 31 * 60 + 5 && shown <= 31 * 60 + 6 + (System.currentTimeMillis() - begin) / 1000);
        // 1865 s lies in the second 1800-second block, and the count shows 2.
        assertEquals("2", ((TextView) renting.findViewById(R.id.tripCount)).getText().toString());
        View progress = renting.findViewById(R.id.CircleProgressView);
        // Progress is the percent through the current 30-minute block in integer steps: for 1865
        // s, 65 * 100 / 1800 = 3.
        assertEquals(shown % 1800 * 100 / 1800, (float) ReflectionHelpers.getField(progress, "mValue"), 0f);
        // A real sleep, not a looper idle, because the clock reads the wall clock; the short idle
        // then lets the tick redraw.
        Thread.sleep(1000);
        idle(100);
        assertTrue(seconds(clock) > shown);
        // Mistake: the rider taps the end button under the tips; nothing happens until "got it".
        View forceLock = renting.findViewById(R.id.forceLock);
        // Raw touch events rather than performClick, so the tips overlay gets the chance to take
        // the touch; no dialog means the end button did not react.
        tap(forceLock);
        assertNull(ShadowDialog.getLatestDialog());
        renting.findViewById(R.id.gotItText).performClick();
        assertTrue(forceLock.isEnabled());
        assertEquals(View.GONE, renting.findViewById(R.id.tips_root_view).getVisibility());
        // The rider leaves the screen: its clock stops with it and opens no payment later.
        screen.pause().stop().destroy();
        // Setting the trip-end flag after destroy must not open a payment screen, and the flag
        // must stay unconsumed.
        new SharedPreference(app).setTripEnd("1");
        idle(1000);
        // Drains every started activity and fails if any of them is the payment screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(is(i, PeymentTripActivity.class));
        assertEquals("1", new SharedPreference(app).getTripEnd());
    }

    @Test
    public void job20_lockingTheBikeEndsTheTripAndOpensPayment() throws Exception {
        FakeLock lock = new FakeLock("AA:BB:CC:DD:EE:04", true);
        lock.advertise();
        SharedPreference pref = new SharedPreference(app);
        // Raised twice before the screen starts; unlike job19, this test then clicks the end
        // button with no got-it step.
        pref.increaseTipsTutorialCounter();
        pref.increaseTipsTutorialCounter();
        _ModelTrip trip = runningTrip("1000000004", 0);
        RentingActivity renting = Robolectric.buildActivity(RentingActivity.class, rentingIntent(trip)).setup().get();
        // Robolectric only records a started service, so the test creates the service from the
        // captured intent and starts it itself, letting it collect the fixes below.
        Intent command = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationCollectorService.class, command).create().startCommand(0, 1);
        // Three fixes 0.002 degrees of latitude apart, each 20 s later; the server must end up
        // with exactly these 3 points.
        for (int i = 0; i < 3; i++)
            fix(35.7050 + 0.002 * i, 51.4080);
        // Mistake: the rider confirms before closing the lock.
        endTrip(renting);
        // Ending while the lock reports open gives the Lock_is_open toast and leaves the trip
        // STARTED.
        run(() -> app.getString(R.string.Lock_is_open).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(BdoodServer.Trip.STARTED, server.trips.get(trip.getTripId()).status);
        lock.open = false;
        // The server fails once: the button comes back for another try.
        server.failing.put("trip/end", 500);
        endTrip(renting);
        run(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(renting.findViewById(R.id.forceLock).isEnabled());
        server.failing.remove("trip/end");
        endTrip(renting);
        // With the failure removed, this third attempt ends the trip, opens payment for it and
        // finishes the renting screen.
        run(() -> server.trips.get(trip.getTripId()).status.equals(BdoodServer.Trip.ENDED), 20000);
        Intent pay = next(i -> is(i, PeymentTripActivity.class), 20000);
        assertTrue(pay.getStringExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY").contains(trip.getTripId()));
        assertTrue(renting.isFinishing());
        assertEquals(3, server.trips.get(trip.getTripId()).points.size()); // the service's fixes
    }

    @Test
    public void job21_payingTheTripThroughThePortal() throws Exception {
        String tripId = endedTrip("1000000005", 20);
        PeymentTripActivity pay = Robolectric.buildActivity(PeymentTripActivity.class, payIntent(tripId)).setup().get();
        TextView submit = pay.findViewById(R.id.submit_payment);
        // The button text is set after the amount loads, so the test waits for the portal wording.
        run(() -> app.getString(R.string.pay_with_portal).equals(submit.getText().toString()), 5000);
        // The 20-minute trip costs 5,000 rials; job22 shows 40 minutes at 10,000.
        assertEquals("5,000 ریال", ((TextView) pay.findViewById(R.id.total_amount_value)).getText().toString());
        submit.performClick();
        // The portal opens as an implicit ACTION_VIEW intent whose link carries the order id read
        // below.
        Intent portal = next(i -> Intent.ACTION_VIEW.equals(i.getAction()), 1000);
        // Mistake: the rider comes back without paying; the next tap asks again and opens the portal again.
        submit.performClick();
        assertEquals(portal.getData(), next(i -> Intent.ACTION_VIEW.equals(i.getAction()), 5000).getData());
        String orderId = portal.getData().getQueryParameter("order");
        assertFalse(server.orders.get(orderId).paid);
        // The stub marks the order paid, as the gateway would, before the app comes back.
        assertTrue(server.markOrderPaid(orderId));
        // The gateway's return link opens the app.
        Host.prepare(app);
        // The gateway's return reaches SplashActivity as a msg_from_browser extra holding success
        // JSON; it must go on to MainActivity with the trip fully paid.
        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)
                .putExtra("msg_from_browser", "{\"success\": true}")).setup();
        next(i -> is(i, MainActivity.class), 10000);
        assertEquals(0, server.trips.get(tripId).remaining);
    }

    @Test
    public void job22_payingTheTripWithScores() throws Exception {
        // 40 minutes makes the amount 10,000 rials; the rider then holds 40 score and 5,000 in the
        // wallet, and refreshSplash caches a splash fetched after these changes.
        String tripId = endedTrip("1000000001", 40);
        rider.score = 40;
        rider.wallet = 5000;
        refreshSplash();
        PeymentTripActivity pay = Robolectric.buildActivity(PeymentTripActivity.class, payIntent(tripId)).setup().get();
        run(() -> "10,000 ریال".equals(((TextView) pay.findViewById(R.id.amount_value)).getText().toString()), 5000);
        pay.findViewById(R.id.scoreConvertBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView score = dialog.findViewById(R.id.scoreTxtView);
        View plus = dialog.findViewById(R.id.increaseBtn);
        View apply = dialog.findViewById(R.id.applyBtn);
        assertEquals("40", score.getText().toString());
        // Apply starts disabled while no trip is chosen.
        assertFalse(apply.isEnabled());
        // Mistake: the rider adds two trips, then takes one back.
        plus.performClick();
        plus.performClick();
        // After two trips the 40 score is used up at 20 each, so plus is disabled; taking one back
        // shows 20 left.
        assertFalse(plus.isEnabled());
        dialog.findViewById(R.id.decreaseBtn).performClick();
        assertEquals("20", score.getText().toString());
        apply.performClick();
        // One score trip covers one block; the wallet pays the rest.
        next(i -> is(i, MainActivity.class), 5000);
        // Worked numbers: 10,000 due, one score trip of 20 covers 5,000, and the 5,000 wallet pays
        // the rest, leaving wallet 0 and score 20.
        assertEquals(0, server.trips.get(tripId).remaining);
        assertEquals(0, rider.wallet);
        assertEquals(20, rider.score);
    }

    @Test
    public void typedBikeNumberMustBeDigits() {
        // The bike guide is marked seen, so the scan button goes straight to the scanner.
        guideSeen();
        MainActivity main = mainWithFix();
        main.findViewById(R.id.btn_scan).performClick();
        GetBikeNumberActivity scanner = Robolectric.buildActivity(GetBikeNumberActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        scanner.findViewById(R.id.l_btn_enterNumber).performClick();
        EditText number = scanner.findViewById(R.id.Et_bikeNumber);
        // A dash makes the number invalid: a wrong_code toast, and the scanner stays open.
        number.setText("10-000");
        scanner.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        number.setText("1000000002");
        scanner.findViewById(R.id.btn_submit).performClick();
        // Digits only come back as the scanner's OK result under BUNDLE_EXTRA_BIKE_NUMBER_STRING.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("1000000002", shadowOf(scanner).getResultIntent().getStringExtra("BUNDLE_EXTRA_BIKE_NUMBER_STRING"));
    }

    @Test
    public void scannerAsksForTheCameraAndStaysOpen() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        GetBikeNumberActivity scanner = Robolectric.buildActivity(GetBikeNumberActivity.class).setup().get();
        // With the camera denied, the scanner asks for it and does not close.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(scanner.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand with the scanner's request code; the scanner fragment
        // must then appear in Container.
        scanner.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertNotNull(scanner.getFragmentManager().findFragmentById(R.id.Container));
    }

    @Test
    public void payButtonPaysFromTheWalletWhenItCoversTheTrip() throws Exception {
        String tripId = endedTrip("1000000003", 10);
        // Ended after 10 minutes; the final wallet shows the fare is 5,000, so 7,000 covers it and
        // the button offers the wallet.
        rider.wallet = 7000;
        PeymentTripActivity pay = Robolectric.buildActivity(PeymentTripActivity.class, payIntent(tripId)).setup().get();
        TextView submit = pay.findViewById(R.id.submit_payment);
        run(() -> app.getString(R.string.pay_with_wallet).equals(submit.getText().toString()), 5000);
        // The wallet is spent elsewhere before the tap: the server refuses and the button comes back.
        rider.wallet = 3000;
        submit.performClick();
        run(() -> "موجودی کیف پول کافی نیست".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(submit.isEnabled());
        rider.wallet = 7000;
        submit.performClick();
        next(i -> is(i, MainActivity.class), 5000);
        // 7,000 minus the 5,000 fare leaves 2,000.
        assertEquals(2000, rider.wallet);
        assertEquals(0, server.trips.get(tripId).remaining);
    }

    @Test
    public void openLockShowsAMessageForEachLockFailure() {
        guideSeen();
        MainActivity main = mainWithFix();
        // Each failure value runs a full unlock, so each loop leaves a new trip that must reach
        // CANCELLED before the next unlock looks for the OPENING one.
        for (ProcessFailEnum fail : ProcessFailEnum.values()) {
            String tripId = unlock(main, "1000000001");
            // The lock outcome is fed straight into the lock manager's callback, with no Bluetooth
            // involved.
            callback(main).onProcessFail(fail);
            assertTrue(Host.runUntil(() -> server.trips.get(tripId).status.equals(BdoodServer.Trip.CANCELLED), 5000));
            // The failure name is the assertion message, so a mismatch names the failing value.
            assertEquals(fail.name(), message(fail), alertText());
            assertTrue(main.findViewById(R.id.btn_scan).isEnabled());
        }
    }

    @Test
    public void startTripReportIsSentAtMostFiveTimes() {
        guideSeen();
        MainActivity main = mainWithFix();
        // The server never knows the trip: after five sends the app closes.
        server.trips.get(unlock(main, "1000000001")).status = BdoodServer.Trip.CANCELLED;
        // IS_OPEN starts the start reports; with the trip unknown, the app finishes after the
        // fifth send.
        callback(main).onProcessResult(ProcessResultEnum.IS_OPEN);
        assertTrue(Host.runUntil(main::isFinishing, 5000));
        assertEquals(5, sends(main));
        // The same with a server error each time.
        MainActivity failing = mainWithFix();
        unlock(failing, "1000000003");
        // Failures are set only after unlock, so the trip opens normally and only the start
        // reports get 500.
        server.failing.put("trip/start", 500);
        callback(failing).onProcessResult(ProcessResultEnum.IS_OPEN);
        assertTrue(Host.runUntil(failing::isFinishing, 5000));
        assertEquals(5, sends(failing));
        server.failing.remove("trip/start");
        // It knows the trip again after two sends: the renting screen opens and the count starts over.
        MainActivity again = mainWithFix();
        BdoodServer.Trip trip = server.trips.get(unlock(again, "1000000002"));
        trip.status = BdoodServer.Trip.CANCELLED;
        callback(again).onProcessResult(ProcessResultEnum.IS_OPEN);
        assertTrue(Host.runUntil(() -> sends(again) >= 2, 5000));
        // Flipping back to OPENING after at least two sends lets the next report succeed; the
        // renting screen opens and the counter reads 0 again.
        trip.status = BdoodServer.Trip.OPENING;
        next(i -> is(i, RentingActivity.class), 5000);
        assertEquals(0, sends(again));
    }

    // ---- the rider's hands

    private MainActivity mainWithFix() {
        // Builds a resumed main screen and gives it one fix at the spot the bike tests use.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fix(35.7012, 51.4012);
        return main;
    }

    /** Types the bike number in the scanner's "enter code" mode; returns the trip the server opened. */
    private String unlock(MainActivity main, String number) {
        main.findViewById(R.id.btn_scan).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        GetBikeNumberActivity scanner = Robolectric.buildActivity(GetBikeNumberActivity.class, request).setup().get();
        scanner.findViewById(R.id.l_btn_enterNumber).performClick();
        ((EditText) scanner.findViewById(R.id.Et_bikeNumber)).setText(number);
        scanner.findViewById(R.id.btn_submit).performClick();
        // Each unlock replaces main's lockManager field, so a new instance tells the test the
        // scanner result was handled.
        Object before = ReflectionHelpers.getField(main, "lockManager");
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.runUntil(() -> ReflectionHelpers.getField(main, "lockManager") != before, 5000);
        // Returns the first OPENING trip; callers must make sure earlier trips have left that
        // status, as the failure loop does by waiting for CANCELLED.
        for (BdoodServer.Trip t : server.trips.values())
            if (t.status.equals(BdoodServer.Trip.OPENING))
                return t.id;
        throw new AssertionError("no trip opened");
    }

    private static int sends(MainActivity main) {
        // The number of start reports sent for the current trip, read by reflection.
        return ReflectionHelpers.getField(main, "startTripReqCount");
    }

    private void guideSeen() {
        SharedPreference pref = new SharedPreference(app);
        // Raises the counter until shouldShowBikeGuide turns false, however many views the guide
        // needs.
        while (pref.shouldShowBikeGuide())
            pref.increaseBikeGuideCounter();
    }

    private static LockManager.ResultCallback callback(MainActivity main) {
        // Reaches the callback the lock manager reports to, so tests can play lock outcomes
        // directly.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "lockManager"), "resultCallback");
    }

    private String message(ProcessFailEnum fail) {
        // Expected alert text per failure: STRANGE_ERROR_DEVICE_FOUND_LATELY expects an empty
        // message, and any value not listed falls to the generic lock communication error.
        switch (fail) {
            case STRANGE_ERROR_DEVICE_FOUND_LATELY:
                return "";
            case DEVICE_NOT_SUPPORT_BLUETOOTH:
                return app.getString(R.string.device_not_support_bluetooth);
            case BLUETOOTH_START_ERROR:
            case BLUETOOTH_STOP_ERROR:
            case RESULT_BLUETOOTH_SERVICE_DISCOVERY_FAIL:
            case RESULT_BLUETOOTH_CONNECTION_FAIL:
                return app.getString(R.string.bluetooth_connection_fail);
            case RESULT_DEVICE_NOT_FOUND:
                return app.getString(R.string.device_not_found);
            default:
                return app.getString(R.string.lock_communication_error);
        }
    }

    private static String alertText() {
        // The alerts use a custom toast view, so the text comes from its customToastText view, not
        // from the toast's own text.
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.customToastText)).getText().toString();
    }

    private void showQr(GetBikeNumberActivity scanner, String text) throws Exception {
        // Reaches the camera behind the scanner fragment so a frame can be fed to its preview
        // callback.
        Object codeScanner = ReflectionHelpers.getField(
                scanner.getFragmentManager().findFragmentById(R.id.Container), "mCodeScanner");
        Camera camera = ReflectionHelpers.getField(codeScanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 320);
        // An NV21 frame holds a full-size luma plane plus half as many chroma bytes, hence width *
        // height * 3 / 2; a 640x480 preview needs 460,800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes the luma plane white; the chroma bytes are filled too, but only luma pixels
        // are drawn on.
        Arrays.fill(nv21, (byte) 0xFF);
        // Centers the 320-pixel code, which needs a preview at least 320 wide and high; at 640x480
        // it starts at column 160, row 80.
        int left = (size.width - 320) / 2, top = (size.height - 320) / 2;
        for (int y = 0; y < 320; y++)
            for (int x = 0; x < 320; x++)
                if (qr.get(x, y))
                    nv21[(top + y) * size.width + left + x] = 0;
        shadowOf(camera).invokePreviewCallback(nv21);
        idle(0);
    }

    private void endTrip(RentingActivity renting) {
        // Opens the end dialog and clicks through its two pages to confirm.
        renting.findViewById(R.id.forceLock).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        for (int page = 0; page < 2; page++)
            guide.findViewById(R.id.dialog_button).performClick();
    }

    private static long seconds(TextView clock) {
        String[] hms = clock.getText().toString().split(":");
        // Parses H:MM:SS into seconds; 00:31:05 gives 1865.
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    private static void tap(View view) {
        // Down and up at the same point 10 ms apart make a tap that goes through the view's touch
        // handling instead of performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    // ---- the host's part

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        // Each fix is 20 s after the previous one; the elapsed-realtime stamp is that same time in
        // nanoseconds.
        location.setTime(fixTime += 20000);
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        shadowOf(gps).simulateLocation(location);
        // Runs the location listeners posted for the new fix before returning.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, relaying Bluetooth state changes as the system does. */
    private void run(BooleanSupplier condition, long ms) {
        assertTrue(Host.runUntil(() -> {
            // Relays each adapter state change as the system broadcast, so the app sees Bluetooth
            // switch while a condition is awaited.
            if (adapter.getState() != btState) {
                btState = adapter.getState();
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, btState));
            }
            return condition.getAsBoolean();
        }, ms));
    }

    private Intent next(Predicate<Intent> wanted, long ms) {
        Intent[] found = new Intent[1];
        Host.runUntil(() -> {
            // Each started activity is taken off the queue as it is checked; ones that don't match
            // are dropped, so later calls will not see them.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (wanted.test(i))
                    found[0] = i;
            return found[0] != null;
        }, ms);
        // Fails the test if no matching activity started within ms.
        assertNotNull(found[0]);
        return found[0];
    }

    private static boolean is(Intent intent, Class<? extends Activity> activity) {
        // Implicit intents such as the portal's ACTION_VIEW have no component and never match.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName());
    }

    private static int markers(MapView map) {
        // Counts only Marker overlays, leaving any other overlay kind out.
        int n = 0;
        for (Object overlay : map.getOverlays())
            if (overlay instanceof Marker)
                n++;
        return n;
    }

    // ---- trips on the server, as earlier jobs leave them

    /** A trip the server has running for the rider, started that long ago. */
    private _ModelTrip runningTrip(String serial, long ago) throws Exception {
        _ModelTrip trip = Fixtures.runningTrip(serial);
        // Moves the server's start time back by ago ms, so the server reports the trip as running
        // that long.
        server.trips.get(trip.getTripId()).started -= ago;
        return trip;
    }

    private String endedTrip(String serial, int minutes) throws Exception {
        // The long literal keeps the millisecond product in long arithmetic; the trip then ends on
        // the server through its endTrip.
        String id = runningTrip(serial, minutes * 60000L).getTripId();
        server.endTrip(id);
        return id;
    }

    private Intent rentingIntent(_ModelTrip trip) {
        return new Intent(app, RentingActivity.class).putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(trip));
    }

    private Intent payIntent(String tripId) {
        // Only the trip id is set on the trip passed to the payment screen.
        _ModelTrip trip = new _ModelTrip();
        trip.setTripId(tripId);
        return new Intent(app, PeymentTripActivity.class).putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(trip));
    }

    /** The splash the app caches on its next start. */
    private void refreshSplash() throws Exception {
        SharedPreference pref = new SharedPreference(app);
        ModelSplash splash = new ModelSplash();
        splash.setUserId(pref.getUserId());
        splash.setPassword(pref.getPassword());
        // execute() runs the Splash call on the test thread with the stored user id and password,
        // and the body's result is stored as the cached splash.
        pref.setSplash(ApiProvider.getInstance().getApiService().Splash(splash).execute().body().getResult());
    }
}
