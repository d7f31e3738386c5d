/*
 * Hosts the registration flow and sends the user to the next step, based on the cached splash
 * config and the last stored response code. getNextRegisterState runs its checks in a fixed order
 * and returns a step number. goFlow maps that number to a fragment in R.id.container, or to
 * another activity, through PageHandler. A stored code of "401" skips this routing and starts at
 * RegisterEnterMobile. The activity also passes activity and permission results on to the
 * registration fragments that PageHandler holds, and shows a suspension dialog that reopens each
 * time it is dismissed.
 */
package ir.belremex.bdood.presenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.types.NationalCardState;
import ir.belremex.bdood.types.PersonalInfoState;
import ir.belremex.bdood.view.SimpleDialogWrapper;

public class RegisterAcivity extends BaseActivity {
    /**
     * Set by setInvateCode and read by getInvateCode; no other member here touches it.
     */
    private boolean haveInvateCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);

        // Only an exact "401" bypasses goFlow; a missing code goes through goFlow like any other.
        String respCode = new SharedPreference(this).getRespCode();
        if (respCode == null || !respCode.equals("401"))
            goFlow();
        else
            PageHandler.getInstance().RegisterEnterMobile(this, R.id.container);


    }

    /**
     * True only for a card state of VERIFIED or UPLOADED; missing user info or a missing state
     * counts as no picture.
     */
    private boolean hasNationalCardPicture(_ModelConfigSplash splash) {
        return (splash.getUserInfo() != null && splash.getUserInfo().getNationalCardState() != null) &&
                (splash.getUserInfo().getNationalCardState().equals(NationalCardState.VERIFIED) ||
                        splash.getUserInfo().getNationalCardState().equals(NationalCardState.UPLOADED));
    }

    /**
     * Requires a national code and a personal info state of ENTERED or VERIFIED; a null anywhere
     * in the chain gives false.
     */
    private boolean hasPersonalInfo(_ModelConfigSplash splash) {
        return (splash.getUserInfo() != null && splash.getUserInfo().getNationalCode() != null) &&
                (splash.getUserInfo().getPersonalInfoState() != null &&
                        (splash.getUserInfo().getPersonalInfoState().equals(PersonalInfoState.ENTERED) ||
                                splash.getUserInfo().getPersonalInfoState().equals(PersonalInfoState.VERIFIED)));
    }

    /**
     * Returns the case number that goFlow switches on; 7 is never returned, and without a splash
     * or user info the result is 1. Example: a user who is not suspended, has paid, has personal
     * info and an UPLOADED card, and has no started trip falls through the first branch, skips the
     * suspension return and reaches the acceptance check, which gives 3 if unchecked and 6
     * otherwise.
     */
    public int getNextRegisterState() {
        _ModelConfigSplash splash = new SharedPreference(this).getSplash();

        int result = 1;

        if (splash != null && splash.getUserInfo() != null) {
            String respCode = new SharedPreference(this).getRespCode();
            // a response code of "1020" marks a suspended user
            final boolean suspended = "1020".equals(respCode);

            // Missing personal info takes priority over every other state, including suspension.
            if (!hasPersonalInfo(splash)) {
                return 2;
            }

            // A paying user who is not suspended skips the acceptance and payment checks here;
            // anyone else is checked for acceptance and payment before the card.
            if (!suspended && splash.getUserInfo().getMembershipPaid()) {
                if (!hasPersonalInfo(splash)) {
                    return 2;
                }

                if (!hasNationalCardPicture(splash)) {
                    return 5;
                }

                //trip started
                if (splash.getStartedTrips().size() > 0) {
                    return 8;
                }
            } else {
                if (!hasPersonalInfo(splash)) {
                    return 2;
                }

                if (!splash.getUserInfo().getAcceptChecked()) {
                    return 3;
                }

                if (!splash.getUserInfo().getMembershipPaid()) {
                    return 4;
                }

                if (!hasNationalCardPicture(splash)) {
                    return 5;
                }

                //trip started
                if (splash.getStartedTrips().size() > 0) {
                    return 8;
                }
            }

            if (!hasPersonalInfo(splash)) {
                return 2;
            }

            //suspended user
            if (suspended) {
                return 9;
            }

            if (!splash.getUserInfo().getAcceptChecked()) {
                return 3;
            }

            if (!splash.getUserInfo().getMembershipPaid()) {
                return 4;
            }

            if (!hasNationalCardPicture(splash)) {
                return 5;
            }

            //trip started
            if (splash.getStartedTrips().size() > 0) {
                return 8;
            } else {
                // Every check has passed and no trip is running, so the main screen is chosen.
                return 6;
            }
        }
        return result;
    }

    public void goFlow() {

        // Read here because case 8 needs the first started trip from it.
        _ModelConfigSplash splash = new SharedPreference(this).getSplash();
        switch (getNextRegisterState()) {
            case 1: {
                PageHandler.getInstance().RegisterEnterMobile(this, R.id.container);
                break;
            }
            case 2: {
                PageHandler.getInstance().RegisterComplete(this, R.id.container);
                break;
            }
            case 3: {
                PageHandler.getInstance().acceptRules(this, R.id.container);
                break;
            }
            case 4: {
                PageHandler.getInstance().deposit(this, R.id.container);
                break;
            }
            case 5: {
                // Fires the deposit tracking event only the first time this step is reached, as
                // recorded by the shared preference flag.
                checkDepositAddTrace();
                PageHandler.getInstance().uploadNationalCard(this, R.id.container);
                break;
            }
            case 6: {
                PageHandler.getInstance().MainActivity(this);
                break;
            }
            case 8: {
                //trip started
                PageHandler.getInstance().RentingActivity(this, splash.getStartedTrips().get(0));
                break;
            }
            case 9: {
                // The suspension message is the stored response description.
                final String errorMsg = new SharedPreference(this).getRespDesc();
                userSuspend(errorMsg);
                break;
            }
        }

        // Tagging crash reports with the user's identity is best effort: a null anywhere in the
        // chain throws, the exception is ignored, and routing has already happened.
        try {
            Crashlytics.setUserIdentifier(new SharedPreference(this).getUserId().toString());
            Crashlytics.setUserName(new SharedPreference(this).getSplash().getUserInfo().getFirstName() + "-" +
                    new SharedPreference(this).getSplash().getUserInfo().getLastName() + "-" +
                    new SharedPreference(this).getSplash().getUserInfo().getMobileNumber());
        } catch (Exception ex) {

        }
    }

    private void checkDepositAddTrace(){
        SharedPreference sp = new SharedPreference(this);
        // The flag is set before the event is sent, so a failure while sending does not cause a
        // repeat.
        if(!sp.getDepositCheck()){
            sp.setDepositCheck();

            AdTraceEvent adTraceEvent = new AdTraceEvent("ADTRACE_EVENT_TOKEN_DEPOSIT");
            adTraceEvent.setEventValue(getEncryptedPNumber());
            AdTrace.trackEvent(adTraceEvent);
        }
    }

    private String getEncryptedPNumber() {
        try {
            String mobile = new SharedPreference(this).getPhoneNumber();
            if (mobile != null) {
                return Helper.encPhoneNumber(mobile);
            } else {
                return "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same result is forwarded, unfiltered, to each registration fragment that PageHandler
        // currently holds.
        if (PageHandler.getInstance().getRegisterSplash() != null)
            PageHandler.getInstance().getRegisterSplash().onActivityResult(requestCode, resultCode, data);
        if (PageHandler.getInstance().getUploadNationalCard() != null)
            PageHandler.getInstance().getUploadNationalCard().onActivityResult(requestCode, resultCode, data);
        if (PageHandler.getInstance().getRegisterComplete() != null)
            PageHandler.getInstance().getRegisterComplete().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results, unlike activity results, are routed by request code: 1006 goes to
        // the national card upload and 1002 to the completion step.
        switch (requestCode) {
            case 1006:
                if (PageHandler.getInstance().getUploadNationalCard() != null)
                    PageHandler.getInstance().getUploadNationalCard().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 1002:
                if (PageHandler.getInstance().getRegisterComplete() != null)
                    PageHandler.getInstance().getRegisterComplete().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment on the back stack, finishAffinity closes this activity and the ones
        // below it instead of returning to an earlier screen.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            super.onBackPressed();
        else
            finishAffinity();
    }

    public void setInvateCode() {
        haveInvateCode = true;
    }

    public boolean getInvateCode() {
        return haveInvateCode;
    }

    /**
     * The dialog can't be cancelled, and both actions call userSuspend again, so after the dial
     * intent or a dismissal the same dialog returns and the user can't get past it.
     */
    private void userSuspend(@NonNull final String disableDescription) {
        new SimpleDialogWrapper(this)
                .setText(disableDescription)
                .setBtnTitle(getResources().getString(R.string.accept))
                .setCancelable(false)
                .setImageResource(R.drawable.popupsuspended)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View btn) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02100000000", null));
                        startActivity(intent);
                        userSuspend(disableDescription);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userSuspend(disableDescription);
                    }
                })
                .show();

        // The status bar color can only be set from Lollipop on, so older versions keep the
        // default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int color = ContextCompat.getColor(this, R.color.bdoodPrimary);
            getWindow().setStatusBarColor(color);
        }
    }
}
