/*
 * Pins the registration rules under Robolectric: which step number
 * RegisterAcivity.getNextRegisterState picks from the cached splash and response code, what the
 * activity does on start when that step is a running trip or a suspension, and which typed values
 * Validations and Patterns accept. The private cache helper stores a response code and a splash
 * parsed from JSON into SharedPreference, and user builds the userInfo JSON that cache embeds.
 * Each state case calls cache and then asks the same activity again, so the activity reads the
 * stored values on every call rather than once when it is created.
 */
package ir.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import ir.belremex.bdood.helper.Patterns;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.activity.RentingActivity;
import ir.belremex.bdood.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules registration rests on: the step RegisterAcivity picks, and the checks on typed text. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {
    private final Validations validations = new Validations();
    private SharedPreference pref;

    @Before
    public void setUp() {
        // Each test starts against a new stub server from Host; the returned server is not needed
        // here.
        Host.freshServer();
        pref = new SharedPreference(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nextRegisterStateFollowsTheCachedSplash() {
        // get() without setup() gives the activity object without running onCreate, so only
        // getNextRegisterState is exercised and no step screen opens.
        RegisterAcivity register = Robolectric.buildActivity(RegisterAcivity.class).get();
        // A rider who finished every step: both states VERIFIED, terms accepted and membership
        // paid; reused below with and without a started trip and the 1020 code.
        String done = user("VERIFIED", "VERIFIED", true, true);
        // Nothing cached by this test yet gives step 1, the same as a splash whose userInfo is the
        // JSON null in the next case.
        assertEquals(1, register.getNextRegisterState());
        cache("0000", "null", "");
        assertEquals(1, register.getNextRegisterState());

        // Step 2 cases: personal info only submitted, an entered record with no nationalCode
        // field, and a rejected personal info, which outranks the 1020 code that otherwise gives
        // step 9.
        cache("0000", user("SUBMIT", "NOT_UPLOADED", false, false), "");
        assertEquals(2, register.getNextRegisterState());
        // The replace only removes the field while its text matches user's output exactly,
        // trailing comma included; otherwise nationalCode stays and the case becomes the one that
        // gives 3 below.
        cache("0000", user("ENTERED", "NOT_UPLOADED", false, false).replace("\"nationalCode\":\"0012345679\",", ""), "");
        assertEquals(2, register.getNextRegisterState());
        cache("1020", user("REJECT", "VERIFIED", true, true), "");
        assertEquals(2, register.getNextRegisterState());

        // Step 3: info entered but card not uploaded; the next case shows this also outranks the
        // 1020 code.
        cache("0000", user("ENTERED", "NOT_UPLOADED", false, false), "");
        assertEquals(3, register.getNextRegisterState());
        cache("1020", user("VERIFIED", "NOT_UPLOADED", false, true), "");
        assertEquals(3, register.getNextRegisterState());
        // Accepting the terms without paying moves the same record to step 4.
        cache("0000", user("ENTERED", "NOT_UPLOADED", true, false), "");
        assertEquals(4, register.getNextRegisterState());

        // Step 5 comes from a rejected card, or from paid membership with terms unaccepted and no
        // card; the same record unpaid gave 3 above.
        cache("0000", user("ENTERED", "REJECT", true, true), "");
        assertEquals(5, register.getNextRegisterState());
        cache("0000", user("ENTERED", "NOT_UPLOADED", false, true), "");
        assertEquals(5, register.getNextRegisterState());

        // Step 6 once the card is uploaded, terms accepted and paid; a started trip in the splash
        // then gives 8, even with the terms flag false.
        cache("0000", user("ENTERED", "UPLOADED", true, true), "");
        assertEquals(6, register.getNextRegisterState());
        cache("0000", done, "{\"tripId\":\"T7\"}");
        assertEquals(8, register.getNextRegisterState());
        cache("0000", user("VERIFIED", "VERIFIED", false, true), "{\"tripId\":\"T7\"}");
        assertEquals(8, register.getNextRegisterState());

        // The finished rider with code 1020 and no trip gets step 9; the next case stores a null
        // code for the same splash.
        cache("1020", done, "");
        assertEquals(9, register.getNextRegisterState());
        cache(null, done, ""); // no stored code is no suspension
        assertEquals(6, register.getNextRegisterState());
    }

    @Test
    public void goFlowOpensTheRunningTripOrTheSuspendedDialog() {
        String done = user("VERIFIED", "VERIFIED", true, true);
        // The splash is cached before the activity is built, so setup() runs onCreate for a
        // finished rider with a running trip; it must start RentingActivity with the trip as JSON
        // and finish itself.
        cache("0000", done, "{\"tripId\":\"T7\",\"lockSerial\":\"1000000001\"}");
        RegisterAcivity register = Robolectric.buildActivity(RegisterAcivity.class).setup().get();
        Intent renting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RentingActivity.class.getName(), renting.getComponent().getClassName());
        assertTrue(renting.getStringExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY").contains("\"tripId\":\"T7\""));
        assertTrue(register.isFinishing());

        // Second run: same rider, no trip, code 1020, and a stored response description that the
        // suspension dialog must show word for word.
        cache("1020", done, "");
        pref.setRespDesc("حساب شما مسدود است");
        Robolectric.buildActivity(RegisterAcivity.class).setup();
        Dialog suspended = ShadowDialog.getLatestDialog();
        assertEquals("حساب شما مسدود است", ((TextView) suspended.findViewById(R.id.simpleDialogMessage)).getText().toString());
        // The dialog button starts a tel: dial intent; idling the looper runs any posted work, and
        // the dialog is still showing afterwards, so the button does not close it.
        suspended.findViewById(R.id.simpleDialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:02100000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nationalCodeEndsWithItsCheckDigit() {
        // Each valid code is followed by the same code with its last digit changed by one, which
        // must fail; then 9 digits, 11 digits and a letter inside, which fail on length or
        // characters.
        assertTrue(validations.NationalCode("0012345679"));
        assertFalse(validations.NationalCode("0012345678"));
        assertTrue(validations.NationalCode("9876543210"));
        assertFalse(validations.NationalCode("9876543211"));
        assertTrue(validations.NationalCode("1234567891"));
        assertFalse(validations.NationalCode("1234567890"));
        assertFalse(validations.NationalCode("001234567"));
        assertFalse(validations.NationalCode("00123456790"));
        assertFalse(validations.NationalCode("00123a5679"));
    }

    @Test
    public void shebaIsIrAnd24DigitsPassingMod97() {
        // Both entry points accept valid numbers and refuse one with its last digit changed; the
        // prefix must be upper-case IR, the body 24 digits (23 fails), and empty text fails.
        assertTrue(validations.isValidSheba("IR820540102680020817909002"));
        assertTrue(validations.sheba("IR270170000000100324200001"));
        assertFalse(validations.isValidSheba("IR820540102680020817909003"));
        assertFalse(validations.sheba("IR820540102680020817909003"));
        assertFalse(validations.isValidSheba("820540102680020817909002"));
        assertFalse(validations.isValidSheba("ir820540102680020817909002"));
        assertFalse(validations.isValidSheba("IR82054010268002081790900"));
        assertFalse(validations.isValidSheba(""));
    }

    @Test
    public void phoneCodeAndLockNumbersAreDigits() {
        // Phone numbers must be 11 digits: 10 and 12 fail, as does the +98 form, while Persian
        // digits pass like ASCII ones. Confirm codes are exactly 4 digits in either script; lock
        // numbers refuse empty text and letters.
        assertTrue(validations.phoneNumber("09123456789"));
        assertTrue(validations.phoneNumber("۰۹۱۲۳۴۵۶۷۸۹"));
        assertFalse(validations.phoneNumber("9123456789"));
        assertFalse(validations.phoneNumber("0912345678"));
        assertFalse(validations.phoneNumber("091234567890"));
        assertFalse(validations.phoneNumber("+989123456789"));
        assertTrue(validations.confirmCode("0427"));
        assertTrue(validations.confirmCode("۰۴۲۷"));
        assertFalse(validations.confirmCode("042"));
        assertFalse(validations.confirmCode("04271"));
        assertTrue(validations.LockNumber("1000000001"));
        assertFalse(validations.LockNumber(""));
        assertFalse(validations.LockNumber("10000a"));
    }

    @Test
    public void namesArePersianWordsOf2To25Letters() {
        // Single spaces between words and spaces at either end pass, two spaces in a row do not;
        // the 26-letter string fails while its first 25 letters pass, and one letter, Latin
        // letters, a digit and null all fail.
        assertTrue(Patterns.nameMatches("علی"));
        assertTrue(Patterns.nameMatches("محمد رضا"));
        assertTrue(Patterns.nameMatches(" زهرا "));
        assertTrue(Patterns.nameMatches("ابپتثجچحخدذرزژسشصضطظعغفقکگ".substring(0, 25)));
        assertFalse(Patterns.nameMatches("ابپتثجچحخدذرزژسشصضطظعغفقکگ"));
        assertFalse(Patterns.nameMatches("ع"));
        assertFalse(Patterns.nameMatches("Ali"));
        assertFalse(Patterns.nameMatches("علی  رضا"));
        assertFalse(Patterns.nameMatches("علی2"));
        assertFalse(Patterns.nameMatches(null));
    }

    /**
     * Builds {startedTrips:[...], userInfo:...}: startedTrips is the text of zero or one trip
     * objects placed in the array, and userInfo is raw JSON, so the literal text null gives a
     * splash without user info.
     */
    private void cache(String respCode, String userInfo, String startedTrips) {
        pref.setRespCode(respCode);
        pref.setSplash(new Gson().fromJson("{\"startedTrips\":[" + startedTrips + "],\"userInfo\":" + userInfo + "}",
                _ModelConfigSplash.class));
    }

    /**
     * The nationalCode is fixed to a value the national code test accepts; the booleans go in
     * unquoted through string concatenation.
     */
    private static String user(String personalInfo, String nationalCard, boolean accepted, boolean paid) {
        return "{\"nationalCode\":\"0012345679\",\"personalInfoState\":\"" + personalInfo + "\",\"nationalCardState\":\""
                + nationalCard + "\",\"acceptChecked\":" + accepted + ",\"membershipPaid\":" + paid + "}";
    }
}
