/*
 * Drives the account screens reached from the main screen's drawer under Robolectric, with a stub
 * server behind the app's API and one test per user job. Each test starts from a fresh server and
 * one registered rider, whose token setUp reads from shared preferences. The app's own ApiService
 * uses that token to build wallet and trip history directly (topUp, ride) before any screen is
 * opened. Screens are then reached as a user reaches them: openDrawer taps the toolbar icon,
 * fromDrawer picks a menu item, and follow builds whatever activity was started next. Every wait
 * goes through Host.runUntil with a condition and a time limit, because nothing in these screens
 * advances on its own here.
 */
package ir.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import ir.belremex.bdood.model.entity.networkRecive.ModelEndTrip;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetBleMac;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetTripDetail;
import ir.belremex.bdood.model.entity.networkRecive.ModelPaymentWallet;
import ir.belremex.bdood.model.entity.networkRecive.ModelStartTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelUserInfo;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.network.ApiService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.presenter.activity.WalletActivity;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27-37: the account screens reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The stub backend the app talks to; tests read its orders and mark orders paid through it.
     */
    private BdoodServer server;
    /**
     * The rider's record on the server; tests set score and credit on it directly, and the app
     * sees the change only after Fixtures.cacheSplash.
     */
    private BdoodServer.User user;
    private Application app;
    private ApiService api;
    private String token;

    @Before
    public void setUp() throws IOException {
        // A new server for each test, so orders, trips and scores from one test never reach the
        // next.
        server = Host.freshServer();
        user = Fixtures.registeredRider(server, "09121234567");
        app = RuntimeEnvironment.getApplication();
        api = ApiProvider.getInstance().getApiService();
        // Read after registeredRider, which is what stores the token; job37 later checks that
        // logging out keeps this same value.
        token = new SharedPreference(app).getUserToken();
    }

    @Test
    public void job27_topUpTheWalletThroughTheGateway() throws Exception {
        Activity wallet = fromDrawer(R.id.user_wallet);
        // A new rider's wallet starts empty.
        assertEquals("0 ریال", text(wallet, R.id.curent_creadit));
        EditText amount = wallet.findViewById(R.id.et_price_to_increase);
        View pay = wallet.findViewById(R.id.submit_increase);
        // Four characters pass the length rule, so pay is enabled, but the value is 99 and is
        // refused with wrong_price before any order is made.
        amount.setText("0099");
        assertTrue(pay.isEnabled());
        pay.performClick();
        assertEquals(app.getString(R.string.wrong_price), ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());

        // A valid amount opens the gateway in a browser (ACTION_VIEW); the test plays the gateway
        // by marking paid the order named in the URL's "order" query parameter.
        amount.setText("50000");
        pay.performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(server.markOrderPaid(browser.getData().getQueryParameter("order")));

        // The gateway's return arrives as a splash launch carrying msg_from_browser; the splash
        // starts WalletActivity first and MainActivity second, so the two next() calls must come
        // in this order.
        splash(new Intent(app, SplashActivity.class).putExtra("msg_from_browser", "{\"success\":true}"));
        Intent top = next();
        assertEquals(WalletActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The reopened wallet shows the paid amount grouped by thousands: 50000 becomes "50,000".
        assertEquals("50,000 ریال", text(open(top), R.id.curent_creadit));
    }

    @Test
    public void job28_walletTransactionsAndTheEmptyList() throws Exception {
        Activity wallet = fromDrawer(R.id.user_wallet);
        wallet.findViewById(R.id.transaction_history).performClick();
        // With no transactions, the list screen shows the empty-list message in its error view
        // once loading ends.
        Activity empty = follow();
        Host.runUntil(() -> empty.findViewById(R.id.ConnectionError).getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.Score_empty_list), text(empty, R.id.ConnectionError));

        // One top-up and one ride give exactly two transactions.
        topUp(20000);
        ride();
        wallet.findViewById(R.id.transaction_history).performClick();
        RecyclerView rows = list(follow());
        // The fare (5,000) is row 0 and the top-up (20,000) is row 1; debits use the danger colour
        // and credits the green one.
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView paid = row(rows, 0).findViewById(R.id.amount), added = row(rows, 1).findViewById(R.id.amount);
        assertEquals("5,000 ریال", paid.getText().toString());
        assertEquals(app.getColor(R.color.bdoodDanger), paid.getCurrentTextColor());
        assertEquals("20,000 ریال", added.getText().toString());
        assertEquals(app.getColor(R.color.bdoodGreen), added.getCurrentTextColor());
    }

    @Test
    public void walletAmountMustBeFourDigitsAndAnInt() {
        // Built directly rather than through the drawer, since only the amount field's rules are
        // checked.
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        EditText amount = wallet.findViewById(R.id.et_price_to_increase);
        View pay = wallet.findViewById(R.id.submit_increase);
        // Three digits keep pay disabled, and so does a comma separator even though it makes four
        // characters.
        amount.setText("999");
        assertFalse(pay.isEnabled());
        amount.setText("1,000");
        assertFalse(pay.isEnabled());
        // Eleven digits enable pay, but 99999999999 exceeds Integer.MAX_VALUE (2,147,483,647), so
        // the click only shows wrong_price and no order reaches the server.
        amount.setText("99999999999");
        pay.performClick();
        assertEquals(app.getString(R.string.wrong_price), ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void drawerShowsWalletScoreAndTrips() throws Exception {
        // 50,000 topped up minus one 5,000 fare leaves the 45,000 the drawer shows.
        topUp(50000);
        ride();
        user.score = 37;
        // The drawer reads its counts from the cached splash, so the cache is refreshed after the
        // score is changed on the server.
        Fixtures.cacheSplash();
        View drawer = openDrawer().findViewById(R.id.nav_view);
        assertEquals("45,000", text(drawer.findViewById(R.id.user_wallet), R.id.Action_text));
        assertEquals("37", text(drawer.findViewById(R.id.user_score), R.id.Action_text));
        assertEquals("1", text(drawer.findViewById(R.id.user_trip_history), R.id.Action_text));
    }

    @Test
    public void job29_creditScoreAndScore() throws Exception {
        user.credit = 55;
        user.score = 45;
        // Credit and score are set on the server and then cached, because the score screen reads
        // them from the splash.
        Fixtures.cacheSplash();
        Activity score = fromDrawer(R.id.user_score);
        assertEquals("55", text(score, R.id.creditTxtView));
        assertEquals("45", text(score, R.id.scoreTxtView));
        // For a credit of 55, the credit view's background is the ten-star yellow drawable.
        assertEquals(R.drawable.ic_star_10_yellow_72dp,
                shadowOf(score.findViewById(R.id.creditTxtView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void job30_scoreHistory() throws Exception {
        topUp(20000);
        // Two rides give two score history rows.
        ride();
        ride();
        Activity score = fromDrawer(R.id.user_score);
        score.findViewById(R.id.creditScoreHistoryTxtView).performClick();
        RecyclerView rows = list(follow());
        assertEquals(2, rows.getAdapter().getItemCount());
        // The score is wrapped in a left-to-right mark (U+200E) and a right-to-left mark (U+200F)
        // so the number keeps its direction inside right-to-left text.
        assertEquals("\u200E10\u200F", text(row(rows, 0), R.id.score));
    }

    @Test
    public void job31_convertScoresToTrips() throws Exception {
        user.score = 45;
        // The cached splash must hold the score of 45 before the screen opens, or the dialog's
        // limits are computed from a stale value.
        Fixtures.cacheSplash();
        Activity score = fromDrawer(R.id.user_score);
        score.findViewById(R.id.scoreConvertTxtView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View plus = dialog.findViewById(R.id.increaseBtn), apply = dialog.findViewById(R.id.applyBtn);
        // Apply stays disabled until at least one trip is chosen.
        assertFalse(apply.isEnabled());
        plus.performClick();
        plus.performClick();
        // After two trips, plus is disabled: the server result below shows that two trips cost 40
        // of the 45 points, leaving 5, which is too few for a third.
        assertFalse(plus.isEnabled());
        assertEquals("5", ((TextView) dialog.findViewById(R.id.scoreTxtView)).getText().toString());
        apply.performClick();
        // The dialog closes only once the server has answered the conversion.
        Host.runUntil(() -> !dialog.isShowing(), 5000);
        assertEquals(2, user.scoreTrips);
        assertEquals(5, user.score);
        // The success message comes in a new dialog, which is now the latest one.
        assertEquals(app.getString(R.string.msg_score_covert_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simpleDialogMessage)).getText().toString());
        // The score screen itself is updated to the remaining 5 without being reopened.
        assertEquals("5", text(score, R.id.scoreTxtView));
    }

    @Test
    public void job32_tripHistoryAndTotals() throws Exception {
        RecyclerView rows = tripHistory();
        _ModelUserInfo info = new SharedPreference(app).getSplash().getUserInfo();
        assertEquals(2, rows.getAdapter().getItemCount());
        // The total distance header sits outside the list, so it is looked up from the list's root
        // view and compared with the cached splash's user info.
        assertEquals(String.valueOf(info.getTotalDistance()), text(rows.getRootView(), R.id.distance_value));
        // Row dates read as year/month/day hours:minutes.
        assertTrue(text(row(rows, 1), R.id.dateTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void job33_aTripsDetails() throws Exception {
        RecyclerView rows = tripHistory();
        String ended = text(row(rows, 0), R.id.dateTime);
        row(rows, 0).performClick();
        Activity detail = follow();
        // The detail screen fills in after its own server call, so the test waits for the amount
        // to appear.
        Host.runUntil(() -> text(detail, R.id.total_amount_value).length() > 0, 5000);
        // The toolbar title is the same date and time that the tapped row showed.
        assertEquals(ended, text(detail, R.id.toolbar_titleTxtView));
        // Here the fare is shown without a thousands separator, unlike the wallet screens.
        assertEquals("5000 ریال", text(detail, R.id.total_amount_value));
        assertEquals("تاریخ پایان سفر " + ended, text(detail, R.id.txt_ended_at));
    }

    @Test
    public void job34_inviteFriends() throws Exception {
        Activity invite = fromDrawer(R.id.user_invite);
        assertEquals(user.inviteCode, text(invite, R.id.txt_invite_code));
        invite.findViewById(R.id.lay_btn_invite_share).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT carries the actual share intent with
        // the text.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries both the rider's invite code and the download link.
        assertTrue(body.contains(user.inviteCode) && body.contains("http://www.app-download.example/dl/"));
    }

    @Test
    public void job35_userGuide() throws Exception {
        WebView web = fromDrawer(R.id.user_guide).findViewById(R.id.webView);
        // Opening the guide loads the fixed guide page into the web view.
        assertEquals("https://guide-host.example/service/resources/guide.html", shadowOf(web).getLastLoadedUrl());
        // An image of the page fails: the page stays.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse("https://guide-host.example/a.png") : false);
        // The request is a dynamic proxy that answers getUrl with an image URL and false to every
        // other call, so isForMainFrame reads as false and the failure counts as a sub-resource's.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals(View.VISIBLE, web.getVisibility());
        // A failure reported through the older callback, naming the page's own URL, hides the web
        // view.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void job36_aboutUsAndVersion() throws Exception {
        Activity settings = fromDrawer(R.id.user_settings);
        // The settings screen shows the app's version name.
        assertEquals("Version 1.1.8", text(settings, R.id.versionTxtView));
        // The about item in the settings layout carries the transaction_history id; after the
        // looper runs, the about page is loaded into the web view.
        settings.findViewById(R.id.transaction_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = settings.findViewById(R.id.webView);
        assertEquals("https://company.example/app-service/resources/aboutus.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void job37_logOut() throws Exception {
        // The push token from before logout, kept so a different one can be detected afterwards.
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Activity settings = fromDrawer(R.id.user_settings);
        settings.findViewById(R.id.btn_logout).performClick();
        // The old user's push token is deleted: the next one asked for is new.
        assertTrue(Host.runUntil(() -> !pushToken.equals(
                FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken()), 5000));
        assertTrue(settings.isFinishing());
        SharedPreference pref = new SharedPreference(app);
        // Logging out clears the cached splash and resets the user id to 0, but leaves the stored
        // user token as it was.
        assertNull(pref.getSplash());
        assertEquals(0, (int) pref.getUserId());
        assertEquals(token, pref.getUserToken());
        // The started intent is run as the splash, which now finds no logged-in user and routes to
        // registration.
        splash(next());
        assertEquals(RegisterAcivity.class.getName(), next().getComponent().getClassName());
    }

    // ---- the app's own flows used to build history, and the host's part

    private void topUp(int amount) throws IOException {
        ModelPaymentWallet order = new ModelPaymentWallet();
        order.setAmount(amount);
        // Creates the order through the app's API and marks it paid on the server at once,
        // skipping the browser and gateway.
        server.markOrderPaid(api.payPaymentWallet(token, order).execute().body().getResult().getOrderId());
    }

    /** A ride of one tariff block, paid from the wallet; the cached splash is refreshed. */
    private void ride() throws IOException {
        ModelGetBleMac mac = new ModelGetBleMac();
        mac.setBikeNo("1000000001");
        // The BLE MAC request opens the trip on the server, and its trip id ties together every
        // call that follows.
        String tripId = api.GetBLEMac(token, mac).execute().body().getResult().getTripId();
        ModelStartTrip start = new ModelStartTrip();
        start.setTripId(tripId);
        // Reports the lock as opened, so the server starts the trip.
        start.setOpenLockResult(true);
        start.setLatitude("35.7010");
        start.setLongitude("51.4010");
        api.startTrip(token, start).execute();
        ModelEndTrip end = new ModelEndTrip();
        end.setTripId(tripId);
        end.setLatitude("35.7100");
        end.setLongitude("51.4070");
        api.endTrip(token, end).execute();
        ModelGetTripDetail trip = new ModelGetTripDetail();
        trip.setTripId(tripId);
        api.payRentAmount(token, trip).execute();
        // Refreshes the cached splash so screens that read it see the new balance, score and trip
        // count.
        Fixtures.cacheSplash();
    }

    private RecyclerView tripHistory() throws IOException {
        // 20,000 covers the two 5,000 fares that follow.
        topUp(20000);
        ride();
        ride();
        return list(fromDrawer(R.id.user_trip_history));
    }

    /** The main screen, its profile icon, then a drawer item, as a user taps them. */
    private Activity fromDrawer(int item) {
        MainActivity main = openDrawer();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The item's activity may start only as the drawer slides shut, so the loop keeps stepping
        // the drawer until a start is recorded or 3 seconds pass.
        Host.runUntil(() -> {
            drawer.computeScroll();
            return shadowOf(app).peekNextStartedActivity() != null;
        }, 3000);
        return follow();
    }

    private MainActivity openDrawer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup toolbar = main.findViewById(R.id.toolbara);
        // The drawer's profile icon is an ImageButton child of the toolbar, so every ImageButton
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Each drawn frame moves the sliding drawer on; nothing draws under Robolectric, so the run does.
        Host.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 3000);
        return main;
    }

    /** The splash as the system starts it, with the host binding the location service. */
    private void splash(Intent intent) {
        Host.prepare(app);
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // The splash routes on only after its own server work, hence the longer 10-second limit.
        Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
    }

    private Intent next() {
        // Waits for a start request and then removes it from the queue, so consecutive calls
        // return started intents in order.
        Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity follow() {
        return open(next());
    }

    private Activity open(Intent intent) {
        try {
            // Builds the class named in the intent with that same intent, so the screen sees the
            // extras the app gave it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The adapter is set only after the screen's load finishes; idling the main looper
        // afterwards lays out rows so that row() can find their holders.
        Host.runUntil(() -> rows.getAdapter() != null, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private static View row(RecyclerView rows, int position) {
        // Only rows already laid out have a view holder at that position.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window from the decor view, not just the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
