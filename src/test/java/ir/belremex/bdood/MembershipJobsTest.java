/*
 * Drives the wallet's refund flow from start to finish under Robolectric against a stub server.
 * Each test opens WalletActivity, picks one of the listed options and follows every screen the app
 * starts by rebuilding the intent it launched. setUp gives each test a fresh server and a fully
 * registered, logged-in rider whose membership fee is 500000. The tests check what the app sent by
 * reading the server's recorded refunds and user fields. Failures are injected by putting an
 * endpoint path into server.failing and removing it before the retry, so the same form is
 * exercised twice. A success ends in the logout check: SplashActivity started and the cached
 * splash cleared.
 */
package ir.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.model.entity.networkRecive.ModelPaymentWallet;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.RefundMainActivity;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.presenter.activity.WalletActivity;
import ir.belremex.bdood.stub.BdoodServer;
import ir.belremex.bdood.stub.Host;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 38-41: membership and refund options, from the wallet's refund button. */
@RunWith(RobolectricTestRunner.class)
public class MembershipJobsTest {
    /** "IR" + 24 digits passing the IBAN mod-97 check. */
    private static final String IBAN = "IR050170000000123456789012";
    private BdoodServer server;
    private BdoodServer.User user;
    private Application app;
    private RecyclerView rows;

    @Before
    public void setUp() throws IOException {
        server = Host.freshServer();
        user = Fixtures.registeredRider(server, "09127654321");
        // The fee is set on the server's user after the fixture runs, so the form text and refund
        // amount in job39 both come out as 500000.
        user.membershipFee = 500000;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void job38_chooseAMembershipOrRefundOption() {
        Activity choose = choose();
        // Four options are listed; row 1 carries the label that its detail screen's title repeats
        // below.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("عضویت ماهانه", text(row(rows, 1), R.id.radio_member));
        // Verify with no row selected must open nothing, so getNextStartedActivity returns null.
        choose.findViewById(R.id.verify).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        row(rows, 1).performClick();
        choose.findViewById(R.id.verify).performClick();
        Activity detail = follow();
        assertEquals("عضویت ماهانه", text(detail, R.id.toolbar_titleTxtView));
        assertEquals("عضویت شما به عضویت ماهانه تبدیل می‌شود.", text(detail, R.id.detail));
    }

    @Test
    public void job39_refundTheDepositToAnIban() {
        // Option 0 is the deposit refund: its verify opens the refund screen, whose request button
        // becomes enabled asynchronously, hence the wait of up to 5000 ms.
        detail(0).findViewById(R.id.verify).performClick();
        Activity refund = follow();
        View ask = refund.findViewById(R.id.btn_refund);
        Host.runUntil(ask::isEnabled, 5000);
        ask.performClick();
        Activity form = follow();
        // The form's rules text carries the fee set in setUp.
        assertTrue(text(form, R.id.textRulesTxtView).contains("500000"));
        EditText sheba = form.findViewById(R.id.et_sheba);
        View submit = form.findViewById(R.id.btn_refund);
        // Replacing the IBAN's last digit with 3 makes it fail the form's check, so submit stays
        // disabled.
        sheba.setText(IBAN.substring(0, 25) + "3");
        assertFalse(submit.isEnabled());

        sheba.setText(IBAN);
        // An empty answer: an error, and the form stays for another try.
        server.failing.put("membership/submit-refund", 200);
        submit.performClick();
        serverErrorAfterAnswer();
        // The injected failure stays in effect until removed, so the second click reaches the
        // server's normal handling of the same form.
        server.failing.remove("membership/submit-refund");
        submit.performClick();
        Dialog done = dialogAfterAnswer();
        // The failed first attempt recorded nothing: exactly one refund, of kind "a", for the
        // whole 500000 fee to the entered IBAN.
        assertEquals(1, server.refunds.size());
        assertEquals("a", server.refunds.get(0).kind);
        assertEquals(IBAN, server.refunds.get(0).sheba);
        assertEquals(500000, server.refunds.get(0).amount);
        assertEquals(app.getString(R.string.msg_refund_success), text(done, R.id.simpleDialogMessage));
        // Dismissing the success dialog logs the rider out.
        done.findViewById(R.id.simpleDialogButton).performClick();
        assertLoggedOut();
    }

    @Test
    public void job40_switchTheMembershipType() {
        // Option 1 has no form: verify sends the switch straight away, and the wait ends when the
        // app starts its next screen, which assertLoggedOut then consumes.
        detail(1).findViewById(R.id.verify).performClick();
        Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        assertEquals("b", user.membershipType);
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    @Test
    public void job41_refundTheRemainingBalance() throws IOException {
        // The wallet is funded through the API rather than the UI: paying creates an order, and
        // marking it paid on the server leaves a 30000 balance for option 2 to refund.
        ModelPaymentWallet order = new ModelPaymentWallet();
        order.setAmount(30000);
        server.markOrderPaid(ApiProvider.getInstance().getApiService()
                .payPaymentWallet(new SharedPreference(app).getUserToken(), order).execute().body().getResult().getOrderId());

        detail(2).findViewById(R.id.verify).performClick();
        Activity form = follow();
        // Html.fromHtml(...).toString() strips the tags, so the expected value matches the rules
        // text as rendered from HTML.
        assertEquals(Html.fromHtml("<p>مانده کیف پول شما پس از بررسی به شماره شبای اعلام‌شده واریز می‌شود.</p>").toString(),
                text(form, R.id.textRulesTxtView));
        ((EditText) form.findViewById(R.id.et_sheba)).setText(IBAN);
        // This option's submit goes through membership/change-membership-type, not submit-refund;
        // the failure injected on that path is what produces the server error on the first click.
        server.failing.put("membership/change-membership-type", 200);
        form.findViewById(R.id.btn_refund).performClick();
        serverErrorAfterAnswer();
        server.failing.remove("membership/change-membership-type");
        form.findViewById(R.id.btn_refund).performClick();
        Dialog done = dialogAfterAnswer();
        // Kind "c" refunds the 30000 balance and empties the wallet, where option 0 refunded the
        // whole fee.
        assertEquals("c", server.refunds.get(0).kind);
        assertEquals(30000, server.refunds.get(0).amount);
        assertEquals(0, user.wallet);
        assertEquals("درخواست استرداد ثبت شد و پس از بررسی به حساب شما واریز می‌شود", text(done, R.id.simpleDialogMessage));
        done.findViewById(R.id.simpleDialogButton).performClick();
        assertLoggedOut();
    }

    @Test
    public void refusedRefundsShowTheServersReason() {
        // With nothing paid the server refuses, and its reason is shown as the dialog message.
        user.membershipPaid = false;
        detail(0).findViewById(R.id.verify).performClick();
        Activity refund = follow();
        Dialog refused = dialogAfterAnswer();
        assertEquals("مبلغی برای استرداد وجود ندارد", text(refused, R.id.simpleDialogMessage));
        refused.findViewById(R.id.simpleDialogButton).performClick();
        // Dismissing the refusal closes the refund screen.
        assertTrue(refund.isFinishing());
        // The rider leaves before the refusal arrives: no dialog over the screen left.
        detail(0).findViewById(R.id.verify).performClick();
        Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        // Only create() runs before finish(), so the screen is gone when its request is answered.
        // runUntil returning false means no dialog newer than the one recorded next appeared
        // within 2000 ms.
        Robolectric.buildActivity(RefundMainActivity.class, shadowOf(app).getNextStartedActivity()).create().get().finish();
        Dialog left = ShadowDialog.getLatestDialog();
        assertFalse(Host.runUntil(() -> ShadowDialog.getLatestDialog() != left, 2000));

        detail(2).findViewById(R.id.verify).performClick();
        Activity form = follow();
        ((EditText) form.findViewById(R.id.et_sheba)).setText(IBAN);
        form.findViewById(R.id.btn_refund).performClick();
        refused = dialogAfterAnswer();
        assertEquals("مبلغی برای استرداد وجود ندارد", text(refused, R.id.simpleDialogMessage));
        refused.findViewById(R.id.simpleDialogButton).performClick();
        // A refusal on the balance form leaves the form open, unlike the refund screen above, and
        // no refund is recorded.
        assertFalse(form.isFinishing());
        assertTrue(server.refunds.isEmpty());
    }

    /** The wallet's refund button: the list of options, loaded. */
    private Activity choose() {
        // setup() takes the wallet through create, start and resume before its refund button is
        // clicked.
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.findViewById(R.id.btn_refund).performClick();
        Activity choose = follow();
        rows = choose.findViewById(R.id.refund_types);
        // The adapter is attached once the options load; idling the main looper afterwards lets
        // the list lay out its rows so row() finds their view holders.
        Host.runUntil(() -> rows.getAdapter() != null, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        return choose;
    }

    /** The option at this row, then verify: the option's detail screen. */
    private Activity detail(int position) {
        Activity choose = choose();
        // row() relies on the list having been laid out, which choose() guarantees.
        row(rows, position).performClick();
        choose.findViewById(R.id.verify).performClick();
        return follow();
    }

    private void assertLoggedOut() {
        // getNextStartedActivity consumes the intent, so the same start cannot be read twice.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SharedPreference(app).getSplash());
    }

    private void serverErrorAfterAnswer() {
        assertTrue(Host.runUntil(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * The new dialog is detected by identity against the one that was latest before the call. If
     * none appears within 5000 ms, the old one is returned and the caller's text assertions fail
     * on it.
     */
    private static Dialog dialogAfterAnswer() {
        Dialog before = ShadowDialog.getLatestDialog();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != before, 5000);
        return ShadowDialog.getLatestDialog();
    }

    private Activity follow() {
        // Peeking waits without consuming the intent; get then takes exactly this intent. The
        // class is loaded from its component name, so any screen the app opens can be followed and
        // fully set up.
        Host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so this throws
        // unless the list has been idled first.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
