/*
 * Drives SplashActivity under Robolectric against a fresh BdoodServer per test and checks which
 * screens, links or services it starts for each rider state. Each test shapes the server's user or
 * the stored preferences, then calls launch to build the splash and run its looper until it
 * finishes or shows a dialog. It then reads the started intents through started, which drains
 * them, so the next launch in the same test starts from an empty list. Calls made directly through
 * ApiService set up the payments and trips that later launches find on the server.
 */
package ir.belremex.bdood;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ir.belremex.bdood.model.entity.networkRecive.ModelEndTrip;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetTripDetail;
import ir.belremex.bdood.model.entity.networkRecive.ModelPaymentWallet;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.network.ApiService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.presenter.activity.TourActivity;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-5: start and routing, update, tour, return from the payment gateway, resume a running trip. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Reassigned in setUp before every test, so no server or helper object carries across tests.
     */
    private BdoodServer server;
    private Application app;
    private SharedPreference pref;
    private ApiService api;

    @Before
    public void setUp() {
        // The tests change this server's fields (versions, user flags, trips) directly before
        // launching.
        server = Host.freshServer();
        app = RuntimeEnvironment.getApplication();
        pref = new SharedPreference(app);
        // The tests use this client to call the server themselves, passing the token stored in
        // pref, to create payments and trips.
        api = ApiProvider.getInstance().getApiService();
        Host.prepare(app);
    }

    @Test
    public void newUserGoesToRegistrationWithBluetoothOff() {
        // Raising the tour counter skips the tour; with a count of 0 the splash goes to
        // TourActivity, as firstRunShowsTheTourThenTheSplash checks.
        pref.increaseTourCounter();
        // Bluetooth starts enabled so that the assertion below shows the splash switching it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launch(SplashActivity.createIntent(app));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(List.of("RegisterAcivity"), started());
    }

    @Test
    public void registeredRiderReachesTheMap() throws IOException {
        Fixtures.registeredRider(server, "09121000001");
        launch(SplashActivity.createIntent(app));
        assertEquals(List.of("MainActivity"), started());
    }

    @Test
    public void newerVersionOffersTheUpdateForcedOrOptional() {
        pref.increaseTourCounter();
        // With lastVersion 20 and forceUpdate set, the splash must show the update dialog as
        // modal, with its cancel button gone.
        server.lastVersion = 20;
        server.forceUpdate = true;
        SplashActivity splash = launch(SplashActivity.createIntent(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_msg), text(dialog, R.id.simpleDialogMessage));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.simpleDialogCancelButton).getVisibility());
        // The button opens a download link that has no component, so started reports its data
        // string; under a forced update the splash also finishes.
        dialog.findViewById(R.id.simpleDialogButton).performClick();
        assertEquals(List.of("http://www.app-download.example/dl/"), started());
        assertTrue(splash.isFinishing());

        // With the same version made optional, the cancel button dismisses the dialog and the
        // start continues to registration.
        server.forceUpdate = false;
        launch(SplashActivity.createIntent(app));
        ShadowDialog.getLatestDialog().findViewById(R.id.simpleDialogCancelButton).performClick();
        // Idles the paused main looper so work queued by the cancel click runs before the started
        // screens are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("RegisterAcivity"), started());
        assertEquals(19, (int) pref.getSplash().getVersionInfo().getTheLastVersion());
    }

    @Test
    public void firstRunShowsTheTourThenTheSplash() {
        // Built without launch: with the tour count still 0, the splash is already finishing right
        // after setup, with no delay to wait out.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, SplashActivity.createIntent(app)).setup().get();
        assertTrue(splash.isFinishing());
        // The tour is built from the intent the splash started, as the system would launch it.
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        List<String> texts = new ArrayList<>();
        // collectTexts ignores visibility, so a title counts even when its view is hidden.
        collectTexts(tour.getWindow().getDecorView(), texts);
        assertTrue(texts.containsAll(Arrays.asList(app.getResources().getStringArray(R.array.tour_title))));

        ViewPager pager = tour.findViewById(R.id.guidePager);
        // Each click of next moves one page. The tour count stays 0 until the click on the last
        // page, which raises it to 1, starts the splash again and finishes the tour. With three
        // pages, for example, the third click does this.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(0, pref.getTourCount());
            tour.findViewById(R.id.nextBtn).performClick();
        }
        assertEquals(1, pref.getTourCount());
        assertEquals(List.of("SplashActivity"), started());
        assertTrue(tour.isFinishing());
    }

    @Test
    public void gatewayReturnsToTheScreenOfEachPaymentOrigin() throws Exception {
        // The gateway's result page opens the app as a browser does: an intent: link to a BROWSABLE activity.
        Intent back = Intent.parseUri("intent:#Intent;action=android.intent.action.VIEW;"
                + "category=android.intent.category.BROWSABLE;package=ir.belremex.bdood;S.msg_from_browser="
                + Uri.encode("{\"success\":true}") + ";end", Intent.URI_INTENT_SCHEME);
        // Resolving the implicit intent against the manifest and pinning that class shows the link
        // lands on SplashActivity; each later launch reuses this intent with its extra.
        back.setClassName(app, app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());

        // Origin 1, membership: the rider is marked unpaid so tariff returns a payment link. Its
        // order id is the text after "order=", so for a link ending in ?order=7 the regex leaves
        // 7.
        BdoodServer.User depositor = Fixtures.registeredRider(server, "09121000002");
        depositor.membershipPaid = false;
        String link = api.tariff(pref.getUserToken()).execute().body().getResult().getLinkPayment();
        assertTrue(server.markOrderPaid(link.replaceAll(".*order=", "")));
        // The stored payment origin ties the gateway reply to its screen. Here the reply leads to
        // MainActivity, and the stored splash data now shows membership paid.
        pref.setPaymentOrigin(1);
        launch(back);
        assertEquals(List.of("MainActivity"), started());
        assertTrue(pref.getSplash().getUserInfo().getMembershipPaid());

        // Origin 2, trip: a running trip is ended, and its payment order is created and marked
        // paid; after the return, the trip's remaining amount on the server is 0.
        Fixtures.registeredRider(server, "09121000003");
        String tripId = Fixtures.runningTrip("1000000001").getTripId();
        ModelEndTrip end = new ModelEndTrip();
        end.setTripId(tripId);
        api.endTrip(pref.getUserToken(), end).execute();
        ModelGetTripDetail trip = new ModelGetTripDetail();
        trip.setTripId(tripId);
        Object orderId = api.tripPayment(pref.getUserToken(), trip).execute().body().getResult().getOrderId();
        assertTrue(server.markOrderPaid(String.valueOf(orderId)));
        pref.setPaymentOrigin(2);
        launch(back);
        assertEquals(List.of("MainActivity"), started());
        assertEquals(0, server.trips.get(tripId).remaining);

        // Origin 3, wallet: a 50000 top-up adds WalletActivity after MainActivity, puts the amount
        // into the stored wallet total and resets the stored origin to 0.
        Fixtures.registeredRider(server, "09121000004");
        ModelPaymentWallet topUp = new ModelPaymentWallet();
        topUp.setAmount(50000);
        assertTrue(server.markOrderPaid(api.payPaymentWallet(pref.getUserToken(), topUp).execute().body().getResult().getOrderId()));
        pref.setPaymentOrigin(3);
        launch(back);
        assertEquals(List.of("MainActivity", "WalletActivity"), started());
        assertEquals(50000, pref.getSplash().getUserInfo().getTotalWallet().longValue());
        assertEquals(0, pref.getPaymentOrigin());
    }

    @Test
    public void runningTripResumesWithItsLocationCollection() throws IOException {
        Fixtures.registeredRider(server, "09121000005");
        String tripId = Fixtures.runningTrip("1000000001").getTripId();
        launch(SplashActivity.createIntent(app));
        // Takes the newest started activity directly rather than through started, because its
        // extra must be read.
        Intent renting = shadowOf(app).getNextStartedActivity();
        assertEquals("RentingActivity", name(renting));
        // The trip travels as text in the extra, so only the quoted trip id is looked for in it.
        assertTrue(renting.getStringExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY").contains("\"" + tripId + "\""));
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The newest started service must be the collector for this trip, carrying the start
        // command action and the trip id.
        Intent collector = services.get(services.size() - 1);
        assertEquals("ir.belremex.bdood.COMMAND_START", collector.getAction());
        assertEquals(tripId, collector.getStringExtra("extra_trip_id"));
    }

    @Test
    public void offlineShowsConnectionErrorAndRetrySendsTheSplash() {
        pref.increaseTourCounter();
        // A null active network makes the splash show the connection error dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.createIntent(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.connection_error), text(dialog, R.id.simpleDialogMessage));
        // The network stays null, yet the retry still ends at registration, so retrying does not
        // stop at the missing network.
        dialog.findViewById(R.id.simpleDialogButton).performClick();
        Host.runUntil(splash::isFinishing, 5000);
        assertEquals(List.of("RegisterAcivity"), started());
    }

    @Test
    public void unfinishedStepsOrUnknownLoginRouteToRegistration() throws IOException {
        // Three registration states each send the rider back to RegisterAcivity: a rejected
        // national card, acceptChecked false, and personal info only at SUBMIT.
        BdoodServer.User rider = Fixtures.registeredRider(server, "09121000006");
        rider.nationalCardState = "REJECT";
        launch(SplashActivity.createIntent(app));
        rider.nationalCardState = "UPLOADED";
        rider.acceptChecked = false;
        launch(SplashActivity.createIntent(app));
        rider.acceptChecked = true;
        rider.personalInfoState = "SUBMIT";
        launch(SplashActivity.createIntent(app));
        assertEquals(List.of("RegisterAcivity", "RegisterAcivity", "RegisterAcivity"), started());

        // A payment that did not succeed routes as a plain start.
        rider.personalInfoState = "VERIFIED";
        // With origin 3 stored, a failed gateway reply gives only MainActivity, without the
        // WalletActivity that a successful wallet return adds.
        pref.setPaymentOrigin(3);
        launch(SplashActivity.createIntent(app).putExtra("msg_from_browser", "{\"success\":false}"));
        assertEquals(List.of("MainActivity"), started());

        // A stored password unlike the server's makes login fail: the splash routes to
        // registration and clears the stored splash data.
        pref.setPassword("not-" + rider.password);
        launch(SplashActivity.createIntent(app));
        assertEquals(List.of("RegisterAcivity"), started());
        assertNull(pref.getSplash());
    }

    @Test
    public void suspendedRiderIsHeldAtAnEndlessDialog() throws IOException {
        // A suspended rider gets a modal dialog whose button dials a phone number yet leaves the
        // dialog showing, so the rider cannot get past it; the suspension is also stored.
        Fixtures.registeredRider(server, "09121000007").suspended = true;
        launch(SplashActivity.createIntent(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.simpleDialogButton).performClick();
        assertEquals(List.of("tel:0210000000"), started());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pref.isUserSuspended());
    }

    /** Starts the splash, past its delay, until it moves on or shows a dialog. */
    private SplashActivity launch(Intent intent) {
        // Robolectric keeps the main looper paused, so 3000 ms of its clock are run to pass the
        // splash's delay.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Host.runUntil then keeps going, bounded by 5000, until the splash finishes or a dialog
        // is showing.
        Host.runUntil(() -> splash.isFinishing()
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return splash;
    }

    /** Screens (or, for other apps, their data) started since the last call, oldest first. */
    private List<String> started() {
        // getNextStartedActivity hands back the newest intent first, so inserting each at index 0
        // gives oldest first; the loop drains the list, leaving it empty for the next call.
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            names.add(0, name(i));
        return names;
    }

    private static String name(Intent intent) {
        // Intents without a component, such as a web or tel: link, are named by their data string;
        // others by the class name after the last dot, so
        // ir.belremex.bdood.presenter.activity.MainActivity gives MainActivity.
        return intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static String text(Dialog dialog, int id) {
        // The view must exist and be a TextView, or the cast or the call throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Walks the whole tree depth-first, visible or not, and appends each TextView's text in child
     * order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
