/*
 * Tests the three kinds of failure report (bike, lock and parking) and the support call, opened
 * either from the main screen or from a running trip, against a stub server that records each
 * report. openFromMain opens the failure panel on MainActivity, picks a kind, and builds
 * FailureReportActivity from the intent it started for result. scan plays the QR scanner by
 * handing a bike number back, and submit clicks send, waits for the screen to finish and returns
 * the single report the server stored. main and opened are kept so that backToMain can hand the
 * result back to the same MainActivity.
 */
package ir.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import ir.belremex.bdood.model.entity.inAppModels.failureBikeListItem;
import ir.belremex.bdood.presenter.activity.FailureReportActivity;
import ir.belremex.bdood.presenter.activity.GetBikeNumberActivity;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.RentingActivity;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23-26: report a bike, lock or parking fault, and call support. */
@RunWith(RobolectricTestRunner.class)
public class FailureReportJobsTest {
    private static final String MOBILE = "09121110023";

    private BdoodServer server;
    private Application app;
    /**
     * The main screen from openFromMain, kept for backToMain; it is not set by the tests that
     * start from a running trip.
     */
    private MainActivity main;
    /**
     * The intent the main screen started for result; backToMain returns the result against it.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        server = Host.freshServer();
        Fixtures.registeredRider(server, MOBILE);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void job23_bikeFaultFromMainWithScanPhotoAndDescription() {
        FailureReportActivity report = openFromMain(R.id.l_btn_bike_failure);
        report.findViewById(R.id.failure_submit).performClick();
        // Without a bike number, submit stops at the first check.
        assertToast(R.string.Enter_bike_number_is_required);

        scan(report, "1000000002");
        report.findViewById(R.id.failure_submit).performClick();
        // With a number but no fault chosen, submit stops at the second check.
        assertToast(R.string.select_problem_is_required);

        GridView grid = report.findViewById(R.id.grid_bike_report);
        grid.getChildAt(0).performClick();
        // The grid scrolls and hands the selected cell back for the third fault.
        View recycled = grid.getAdapter().getView(2, grid.getChildAt(0), grid);
        TextView name = recycled.findViewById(R.id.grid_text);
        assertEquals(((failureBikeListItem) grid.getAdapter().getItem(2)).getName(), name.getText().toString());
        assertEquals(app.getColor(R.color.bdoodGray2), name.getCurrentTextColor());
        recycled.performClick();
        report.findViewById(R.id.btn_get_image).performClick();
        IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        // The photo picker is started with request code 1203; the result carries a 40 by 30 bitmap
        // under "data".
        assertEquals(1203, pick.requestCode);
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        ((EditText) report.findViewById(R.id.et_failure_desc)).setText("ترمز جلو کار نمی‌کند");

        BdoodServer.Report sent = submit(report);
        assertEquals("vehicle", sent.kind);
        // Cells 0 and 2 are sent as "1,3".
        assertEquals("1,3", sent.types);
        assertEquals("1000000002", sent.lockSerial);
        assertEquals("ترمز جلو کار نمی‌کند", sent.description);
        assertTrue(sent.image.length > 0);
        // Handing back the result hides the failure panel on the main screen.
        backToMain();
    }

    @Test
    public void job23_bikeFaultFromRentingHasTheTripsBikeNumber() throws Exception {
        RentingActivity renting = renting();
        renting.findViewById(R.id.i_btn_service).performClick();
        FailureReportActivity report = Robolectric.buildActivity(FailureReportActivity.class,
                shadowOf(renting).getNextStartedActivity()).setup().get();
        // Opened from a trip, the bike number is already filled in, and tapping scan starts
        // nothing.
        assertEquals("1000000005", ((TextView) report.findViewById(R.id.bikeNumberText)).getText().toString());
        report.findViewById(R.id.btn_scan_qr).performClick();
        assertNull(shadowOf(report).getNextStartedActivity());

        ((ViewGroup) report.findViewById(R.id.grid_bike_report)).getChildAt(1).performClick();
        BdoodServer.Report sent = submit(report);
        assertEquals("2", sent.types);
        assertEquals("1000000005", sent.lockSerial);
        // With no photo taken, the report carries no image.
        assertNull(sent.image);
    }

    @Test
    public void job24_lockFault() {
        FailureReportActivity report = openFromMain(R.id.l_btn_lock_failure);
        // A scan that returns no number shows the lock number error and sets nothing.
        scan(report, null);
        assertToast(R.string.lock_number_error);
        scan(report, "1000000003");
        ((EditText) report.findViewById(R.id.et_failure_desc)).setText("قفل باز نمی‌شود");

        BdoodServer.Report sent = submit(report);
        assertEquals("lock", sent.kind);
        // Lock reports carry no fault types.
        assertNull(sent.types);
        assertEquals("1000000003", sent.lockSerial);
        assertEquals("قفل باز نمی‌شود", sent.description);
        backToMain();
    }

    @Test
    public void job25_parkingProblem() {
        FailureReportActivity report = openFromMain(R.id.l_btn_park_failure);
        scan(report, "1000000004");
        ListView list = report.findViewById(R.id.ListView);
        list.getChildAt(1).performClick();
        // The list scrolls and hands the selected row back for the third problem.
        View recycled = list.getAdapter().getView(2, list.getChildAt(1), list);
        TextView text = recycled.findViewById(R.id.text);
        assertEquals("پارکینگ آسیب دیده است", text.getText().toString());
        assertEquals(app.getColor(R.color.bdoodGray2), text.getCurrentTextColor());
        recycled.performClick();

        BdoodServer.Report sent = submit(report);
        assertEquals("park", sent.kind);
        // Rows 1 and 2 are sent as "2,3".
        assertEquals("2,3", sent.types);
        assertEquals("1000000004", sent.lockSerial);
    }

    @Test
    public void job26_callSupportFromTheRunningTrip() throws Exception {
        RentingActivity renting = renting();
        renting.findViewById(R.id.i_btn_support).performClick();
        Intent dial = shadowOf(renting).getNextStartedActivity();
        // Support opens the dialer with the number filled in; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
    }

    private FailureReportActivity openFromMain(int item) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service button reveals the failure panel, from which the report kind is picked.
        main.findViewById(R.id.i_btn_service).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.Layout_failure_report).getVisibility());
        main.findViewById(item).performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The report screen is started for result with request code 1204, which lets the main
        // screen hide its panel when the result comes back.
        assertEquals(1204, open.requestCode);
        opened = open.intent;
        return Robolectric.buildActivity(FailureReportActivity.class, opened).setup().get();
    }

    /** The scanner's part: GetBikeNumberActivity hands back the number it read. */
    private void scan(FailureReportActivity report, String number) {
        report.findViewById(R.id.btn_scan_qr).performClick();
        IntentForResult scan = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(GetBikeNumberActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for result with request code 1100, and the number comes back
        // under BUNDLE_EXTRA_BIKE_NUMBER_STRING.
        assertEquals(1100, scan.requestCode);
        shadowOf(report).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("BUNDLE_EXTRA_BIKE_NUMBER_STRING", number));
    }

    private BdoodServer.Report submit(FailureReportActivity report) {
        report.findViewById(R.id.failure_submit).performClick();
        // The screen finishes only after the server has accepted the report.
        assertTrue(Host.runUntil(report::isFinishing, 5000));
        assertToast(R.string.Report_registered);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // Exactly one report must exist, so each test submits only once.
        assertEquals(1, server.reports.size());
        assertEquals(MOBILE, server.reports.get(0).mobile);
        return server.reports.get(0);
    }

    private void backToMain() {
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.Layout_failure_report).getVisibility());
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private RentingActivity renting() throws Exception {
        // Location permissions are granted before the renting screen is built from the running
        // trip's JSON.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(RentingActivity.class, new Intent(app, RentingActivity.class).putExtra(
                "BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(Fixtures.runningTrip("1000000005")))).setup().get();
    }
}
