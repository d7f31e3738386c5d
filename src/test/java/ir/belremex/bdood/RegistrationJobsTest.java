/*
 * Walks a new user through sign-up under Robolectric: splash routing, mobile entry and code
 * confirmation, refund-blocked logins, personal info, invitation code, rules, deposit, national
 * card upload and the map preview. Each test starts from a fresh stub server with respCode "0000"
 * stored. A test either drives login through the UI or uses Fixtures to put the server user into
 * the state its step needs, then builds RegisterAcivity, which opens on that step's fragment. The
 * helpers at the end act as the user: type sets text, tap asserts the view is enabled, clicks it
 * and drains the main looper, and await fails unless a condition holds within 5000 ms. Checks read
 * both the app's SharedPreference and the server's users, refunds and uploads.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.belremex.bdood.model.entity.networkRecive.ModelRefund;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.network.ApiService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.MapPreviewActivity;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Accept_Rules;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Complete_Register;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Confirm_Code;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Enter_Invitation;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Upload_National_Card;
import ir.belremex.bdood.presenter.fragment.register.Fragment_deposit;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Registration jobs 6-16: a new user signs up through RegisterAcivity and its fragments. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    private BdoodServer server;
    private Application app;
    private SharedPreference pref;
    private ApiService api;
    /**
     * Written from inside nextStarted's lambda, which cannot assign a local, so the intent that
     * met the condition can be returned.
     */
    private Intent started;

    @Before
    public void setUp() {
        server = Host.freshServer();
        app = RuntimeEnvironment.getApplication();
        pref = new SharedPreference(app);
        api = ApiProvider.getInstance().getApiService();
        pref.setRespCode("0000"); // what the splash stores for a new user
    }

    @Test
    public void job06_twoUsersEnterTheirMobileNumbers() {
        // With no code stored and the tour counted as seen, the splash opens RegisterAcivity, as
        // the next assertion checks.
        pref.setRespCode(null);
        pref.increaseTourCounter();
        Host.prepare(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toRegister = nextStarted();
        assertEquals(RegisterAcivity.class.getName(), toRegister.getComponent().getClassName());

        Activity first = Robolectric.buildActivity(RegisterAcivity.class, toRegister).setup().get();
        // Ten digits keep the send button disabled; the eleven-digit number is accepted and stored
        // in preferences.
        type(first, R.id.login1_mobile, "0912111111");
        assertFalse(first.findViewById(R.id.login1_button).isEnabled());
        enterMobile(first, "09121111111");
        assertEquals("09121111111", pref.getPhoneNumber());

        Activity second = register();
        // The second number is typed in Persian digits. The server holding a code under the
        // Latin-digit form shows that the app converts the digits before sending.
        enterMobile(second, "۰۹۱۲۲۲۲۲۲۲۲");
        assertNotNull(server.lastCode("09121111111"));
        assertNotNull(server.lastCode("09122222222"));
    }

    @Test
    public void job07_resendTheCodeAfterTheCountdown() {
        Activity activity = register();
        enterMobile(activity, "09123333333");
        TextView resend = activity.findViewById(R.id.resend);
        // The countdown disables resend; 59 simulated seconds on the main looper are enough for it
        // to end and hide the timer.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(View.GONE, activity.findViewById(R.id.resend_timer).getVisibility());
        tap(resend);
        await(() -> app.getString(R.string.code_sent_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful resend restarts the countdown, disabling the button and showing the timer
        // again.
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resend_timer).getVisibility());
        // lastCode is read after the resend, so this is the newest code.
        confirm(activity, server.lastCode("09123333333"));
        await(() -> shows(activity, Fragment_Complete_Register.class));
    }

    @Test
    public void job08_confirmTheCodeAndLogIn() {
        Activity activity = register();
        enterMobile(activity, "09124444444");
        // A three-digit code keeps confirm disabled.
        type(activity, R.id.login2_code, "123");
        assertFalse(activity.findViewById(R.id.login2_button).isEnabled());
        // A 400 from confirm shows the wrong-code toast and re-enables the button for another try.
        server.failing.put("user/confirm-mobile-number", 400);
        confirm(activity, server.lastCode("09124444444"));
        await(() -> app.getString(R.string.wrong_verification_code).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.login2_button).isEnabled());
        server.failing.remove("user/confirm-mobile-number");
        confirm(activity, server.lastCode("09124444444"));
        await(() -> shows(activity, Fragment_Complete_Register.class));
        BdoodServer.User user = server.users.get("09124444444");
        // A successful confirm stores the server's user id and password, and the token with a
        // "Bearer " prefix.
        assertEquals(user.id, (int) pref.getUserId());
        assertEquals(user.password, pref.getPassword());
        assertEquals("Bearer " + user.token, pref.getUserToken());

        // Another login's confirm fails on the network after the user has left the screen.
        pref.setRespCode("401");
        ActivityController<RegisterAcivity> left = Robolectric.buildActivity(RegisterAcivity.class).setup();
        enterMobile(left.get(), "09124444445");
        type(left.get(), R.id.login2_code, server.lastCode("09124444445"));
        // With the server stopped, the confirm fails on the network. The activity is destroyed
        // before that failure is handled, and no log under the ApiCallback tag may appear within
        // 1000 ms.
        server.stop();
        left.get().findViewById(R.id.login2_button).performClick();
        left.pause().stop().destroy();
        assertFalse(Host.runUntil(() -> !ShadowLog.getLogsForTag("ApiCallback").isEmpty(), 1000));
    }

    @Test
    public void job09_cancelAQueuedRefundToGetBackIn() throws IOException {
        // The refund is queued through the API before the app runs, as if from another device.
        refundRequested("09125555555");
        // With cancel-refund answering 500, accepting the dialog shows the server error and
        // finishes the activity.
        server.failing.put("membership/cancel-refund", 500);
        Activity failed = register();
        enterMobile(failed, "09125555555");
        confirm(failed, server.lastCode("09125555555"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpleDialogButton));
        await(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(failed.isFinishing());
        server.failing.remove("membership/cancel-refund");

        // With the failure removed, the same login and dialog cancel the queued refund and restart
        // at SplashActivity.
        Activity activity = register();
        enterMobile(activity, "09125555555");
        confirm(activity, server.lastCode("09125555555"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.simpleDialogMessage).contains("استرداد"));
        tap(dialog.findViewById(R.id.simpleDialogButton));
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(BdoodServer.Refund.CANCELLED, server.refunds.get(0).status);
    }

    @Test
    public void job10_correctAWrongIbanToGetBackIn() throws IOException {
        refundRequested("09126666666");
        // With the IBAN rejected on the server, confirming the code opens a dialog asking for a
        // new one.
        server.rejectIban("09126666666");
        Activity activity = register();
        enterMobile(activity, "09126666666");
        confirm(activity, server.lastCode("09126666666"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.msgTxtView).contains("شبا"));
        ((EditText) dialog.findViewById(R.id.shebaEditTxt)).setText("IR270170000000100324200002");
        // The two IBANs differ only in the last digit; the first keeps the positive button
        // disabled.
        assertFalse(dialog.findViewById(R.id.positiveBtn).isEnabled());
        ((EditText) dialog.findViewById(R.id.shebaEditTxt)).setText("IR270170000000100324200001");
        // A 500 from edit-iban replaces the dialog with a new one asking again, so the retry types
        // into the new dialog.
        server.failing.put("membership/edit-iban", 500);
        tap(dialog.findViewById(R.id.positiveBtn));
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(text(retry, R.id.msgTxtView).contains("شبا"));
        server.failing.remove("membership/edit-iban");
        ((EditText) retry.findViewById(R.id.shebaEditTxt)).setText("IR270170000000100324200001");
        tap(retry.findViewById(R.id.positiveBtn));
        // The accepted edit restarts at SplashActivity. The refund keeps its QUEUED status with
        // the new IBAN, and the cached splash is cleared.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("شبا"));
        BdoodServer.Refund refund = server.refunds.get(0);
        assertEquals("IR270170000000100324200001", refund.sheba);
        assertEquals(BdoodServer.Refund.QUEUED, refund.status);
        assertNull(pref.getSplash());
    }

    @Test
    public void job11_completePersonalInfo() throws IOException {
        // Signed up with no further state, so RegisterAcivity opens on the personal-info step.
        Fixtures.signedUp(server, "09127777777", u -> { });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = register();
        assertTrue(shows(activity, Fragment_Complete_Register.class));
        // After one simulated fix and an idle, no location listener remains registered.
        shadowOf(locations).simulateLocation(fix(35.7012, 51.4005));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        type(activity, R.id.et_FirstName, "Ali");
        type(activity, R.id.et_LastName, "رضایی");
        type(activity, R.id.fatherNameEditTxt, "حسن");
        type(activity, R.id.et_NationalCode, "0012345679");
        tap(activity.findViewById(R.id.birthDateTxtView));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The wheels are reached through the first NumberPicker's parent. Children 0, 1 and 2 hold
        // year, month and day, set here to 1370/5/12 in the Persian calendar.
        ViewGroup wheels = (ViewGroup) ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).getParent();
        ((NumberPicker) wheels.getChildAt(0)).setValue(1370);
        ((NumberPicker) wheels.getChildAt(1)).setValue(5);
        ((NumberPicker) wheels.getChildAt(2)).setValue(12);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1370/5/12", text(activity, R.id.birthDateTxtView));
        tap(activity.findViewById(R.id.femaleRadioBtn));
        // Submit is disabled with a Latin first name. Replacing it with a Persian one is the only
        // change before the tap, and tap asserts that submit is enabled.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        type(activity, R.id.et_FirstName, "زهرا");
        tap(activity.findViewById(R.id.submit));
        await(() -> shows(activity, Fragment_Accept_Rules.class));

        BdoodServer.User user = server.users.get("09127777777");
        assertEquals("زهرا رضایی حسن", user.firstName + " " + user.lastName + " " + user.fatherName);
        assertEquals("0012345679", user.nationalCode);
        // The server gets the date in the Gregorian calendar as dd-MM-yyyy: 1370/5/12 in the
        // Persian calendar is 3 August 1991, hence "03-08-1991".
        assertEquals("03-08-1991", user.birthDate);
        assertEquals("FEMALE", user.gender);
        assertEquals("ENTERED", user.personalInfoState);
    }

    @Test
    public void job12_enterAnotherUsersInvitationCode() throws IOException {
        // Only the second signedUp call's login remains in preferences, so the app runs as that
        // user and enters the first user's invite code.
        String code = Fixtures.signedUp(server, "09128888888", u -> { }).inviteCode;
        BdoodServer.User user = Fixtures.signedUp(server, "09129999999", u -> { });
        Activity activity = register();
        tap(activity.findViewById(R.id.have_invait_code));
        await(() -> shows(activity, Fragment_Enter_Invitation.class));
        tap(activity.findViewById(R.id.submit_invitation));
        // An empty code is refused with a toast.
        assertEquals(app.getString(R.string.Invit_Code_Empty), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.invaite_code, code);
        tap(activity.findViewById(R.id.submit_invitation));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.simpleDialogMessage).contains("کد معرف ثبت شد"));
        tap(dialog.findViewById(R.id.simpleDialogButton));
        await(() -> shows(activity, Fragment_Complete_Register.class));
        assertEquals(View.GONE, activity.findViewById(R.id.have_invait_code).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Invait_Code_Submited).getVisibility());
        assertEquals(code, user.inviterCode);
        // Applying a valid inviter code records the inviter on the server and gives the invitee 20
        // points, and the invite link is hidden.
        assertEquals(20, user.score);
    }

    @Test
    public void job13_readAndAcceptTheRules() throws IOException {
        BdoodServer.User user = Fixtures.signedUp(server, "09131111111", u -> entered(u));
        Activity activity = register();
        assertTrue(shows(activity, Fragment_Accept_Rules.class));
        WebView rules = activity.findViewById(R.id.rules_webView);
        View agree = activity.findViewById(R.id.btn_i_agree);
        // onPageFinished is called by hand because Robolectric's WebView loads nothing; the agree
        // button stays hidden and disabled until then.
        assertEquals("https://service.example/app-service/resources/rules.html", shadowOf(rules).getLastLoadedUrl());
        assertEquals(View.GONE, agree.getVisibility());
        assertFalse(agree.isEnabled());
        shadowOf(rules).getWebViewClient().onPageFinished(rules, shadowOf(rules).getLastLoadedUrl());
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertTrue(agree.isEnabled()); // Robolectric's page is 0 px high: it fits, there is nothing to scroll
        tap(agree);
        await(() -> shows(activity, Fragment_deposit.class));
        assertTrue(user.acceptChecked);

        // Another user leaves before the acceptance is answered.
        Fixtures.signedUp(server, "09131111112", u -> entered(u));
        // Same leave-before-answer check as job08: the acceptance request is in flight when the
        // activity is destroyed.
        ActivityController<RegisterAcivity> left = Robolectric.buildActivity(RegisterAcivity.class).setup();
        WebView page = left.get().findViewById(R.id.rules_webView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        left.get().findViewById(R.id.btn_i_agree).performClick();
        left.pause().stop().destroy();
        assertFalse(Host.runUntil(() -> !ShadowLog.getLogsForTag("ApiCallback").isEmpty(), 1000));
    }

    @Test
    public void job14_payTheDeposit() throws IOException {
        BdoodServer.User user = Fixtures.signedUp(server, "09132222222", u -> {
            entered(u);
            u.acceptChecked = true;
        });
        ActivityController<RegisterAcivity> controller = Robolectric.buildActivity(RegisterAcivity.class).setup();
        Activity activity = controller.get();
        View pay = activity.findViewById(R.id.btn_pay_deposit);
        await(() -> pay.getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.tv_deposit).contains("ودیعه عضویت"));
        tap(pay);
        // The started intent wraps the payment page's ACTION_VIEW intent in EXTRA_INTENT. Its
        // "order" query parameter names the server order, and the stored payment origin is 1.
        Intent view = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String order = view.getData().getQueryParameter("order");
        assertEquals(1, pref.getPaymentOrigin());

        // A resume with the order still unpaid keeps the deposit step after 300 ms of running.
        // Once the order is marked paid, the next resume moves on to the card upload.
        controller.pause().resume();
        Host.runUntil(() -> false, 300);
        assertTrue(shows(activity, Fragment_deposit.class));
        assertTrue(server.markOrderPaid(order));
        controller.pause().resume();
        await(() -> shows(activity, Fragment_Upload_National_Card.class));
        assertTrue(user.membershipPaid);
    }

    @Test
    public void job15_uploadTheNationalCard() throws IOException {
        BdoodServer.User user = Fixtures.signedUp(server, "09133333333", u -> {
            entered(u);
            u.acceptChecked = true;
            u.membershipPaid = true;
        });
        Activity activity = register();
        tap(activity.findViewById(R.id.btn_get_image));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The permission result is delivered by hand with request code 1006. new int[n] is all
        // zeros, the value of PERMISSION_GRANTED, so every permission reads as granted.
        activity.onRequestPermissionsResult(1006, asked, new int[asked.length]);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // The picker is started for result with request code 1203; a 320×200 Bitmap comes back in
        // the "data" extra.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1203, pick.requestCode);
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(app.getString(R.string.Send_image), text(activity, R.id.btn_get_image));
        tap(activity.findViewById(R.id.btn_get_image));
        // Sending the photo opens MainActivity and finishes registration. The stored upload starts
        // with 0xFF 0xD8, the JPEG start-of-image marker, so the bitmap was sent JPEG-encoded.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("UPLOADED", user.nationalCardState);
        byte[] jpeg = server.uploads.get("09133333333");
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void job16_previewBikesAndParkings() throws IOException {
        Fixtures.signedUp(server, "09134444444", u -> { });
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = register();
        tap(activity.findViewById(R.id.bikesParkingsContainer));
        Activity preview = Robolectric.buildActivity(MapPreviewActivity.class, nextStarted()).setup().get();
        assertEquals("دوچرخه‌ها و ایستگاه‌های نزدیک شما", text(preview, R.id.descTxtView));
        // The preview opened from registration hides the scan button.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_scan).getVisibility());
        MapView map = preview.findViewById(R.id.mapView);
        // Five markers are shown before any location fix, and ten after the first one.
        await(() -> markers(map) == 5);
        shadowOf(locations).simulateLocation(fix(35.7012, 51.4005));
        await(() -> markers(map) == 10);
    }

    // ---- the user's hands and eyes

    private Activity register() {
        // setup() takes the activity through create, start and resume, so the fragment for the
        // user's current step is in place.
        return Robolectric.buildActivity(RegisterAcivity.class).setup().get();
    }

    private void enterMobile(Activity activity, String mobile) {
        type(activity, R.id.login1_mobile, mobile);
        tap(activity.findViewById(R.id.login1_button));
        // Waiting for the confirm-code fragment proves the send succeeded. confirm below does not
        // wait, so each test awaits the outcome it expects.
        await(() -> shows(activity, Fragment_Confirm_Code.class));
    }

    private void confirm(Activity activity, String code) {
        type(activity, R.id.login2_code, code);
        tap(activity.findViewById(R.id.login2_button));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(View view) {
        // Asserting enabled first makes a tap on a disabled control fail the test instead of being
        // ignored; idling then runs what the click posted.
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, Class<?> fragment) {
        // Looks up the fragment in R.id.container through the platform FragmentManager; false when
        // none or a different one is shown.
        return fragment.isInstance(activity.getFragmentManager().findFragmentById(R.id.container));
    }

    private static void await(BooleanSupplier condition) {
        assertTrue(Host.runUntil(condition, 5000));
    }

    /** The next screen the app opens; the system's permission prompt is not one. */
    private Intent nextStarted() {
        // getNextStartedActivity removes each intent it returns, so intents that carry a package
        // are discarded while waiting.
        await(() -> (started = shadowOf(app).getNextStartedActivity()) != null && started.getPackage() == null);
        return started;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        // Depth-first, in child order; null when no view of the type exists.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static int markers(MapView map) {
        // Only Marker overlays are counted; other overlays on the map are ignored.
        return (int) map.getOverlays().stream().filter(o -> o instanceof Marker).count();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // ---- what the server knows before the user opens the app

    private static void entered(BdoodServer.User u) {
        // Personal info as the complete-register step leaves it, with state ENTERED, so
        // RegisterAcivity opens on the rules.
        u.firstName = "مریم";
        u.lastName = "احمدی";
        u.nationalCode = "0012345679";
        u.personalInfoState = "ENTERED";
    }

    /** A paid member who asked for the deposit back from another device. */
    private void refundRequested(String mobile) throws IOException {
        // Fixtures.login returns the bare token; the "Bearer " prefix is added here, in the form
        // the app stores it.
        String token = Fixtures.login(server, mobile);
        BdoodServer.User user = server.users.get(mobile);
        user.membershipPaid = true;
        user.membershipFee = 500000;
        ModelRefund refund = new ModelRefund();
        // This IBAN is the one job10 later replaces.
        refund.setSheba("IR820540102680020817909002");
        api.submitRefund("Bearer " + token, refund).execute();
    }
}
