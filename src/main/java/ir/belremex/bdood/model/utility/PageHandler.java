/*
 * Centralizes screen navigation for the app through one lazily created shared instance. Activity
 * methods build an explicit Intent from the given Activity, attach any extras (a trip as Gson
 * JSON, a rules string, failure-report flags), start it and apply an enter and exit animation
 * pair; a few also finish the caller. Fragment methods put a new fragment into the container view
 * id passed in, usually after popping the whole back stack. Each keeps its new fragment in a field
 * so the getters can hand back the most recent one. Logout clears stored preferences, deletes the
 * Firebase instance id on a background thread and restarts at the splash screen.
 */
package ir.belremex.bdood.model.utility;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.presenter.activity.BaseActivity;
import ir.belremex.bdood.presenter.activity.ChangeRefundStateActivity;
import ir.belremex.bdood.presenter.activity.FailureReportActivity;
import ir.belremex.bdood.presenter.activity.InviteActivity;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.MapPreviewActivity;
import ir.belremex.bdood.presenter.activity.PeymentTripActivity;
import ir.belremex.bdood.presenter.activity.RefoundLeftMoneyActivity;
import ir.belremex.bdood.presenter.activity.RefundFormActivity;
import ir.belremex.bdood.presenter.activity.RefundMainActivity;
import ir.belremex.bdood.presenter.activity.RentingActivity;
import ir.belremex.bdood.presenter.activity.ScoreActivity;
import ir.belremex.bdood.presenter.activity.ScoreCreditActivity;
import ir.belremex.bdood.presenter.activity.SettingActivity;
import ir.belremex.bdood.presenter.activity.SplashActivity;
import ir.belremex.bdood.presenter.activity.TransactionActivity;
import ir.belremex.bdood.presenter.activity.TripHistoryActivity;
import ir.belremex.bdood.presenter.activity.TripHistoryDetailActivity;
import ir.belremex.bdood.presenter.activity.UserGuideActivity;
import ir.belremex.bdood.presenter.activity.WalletActivity;
import ir.belremex.bdood.presenter.fragment.FragmentScanQr;
import ir.belremex.bdood.presenter.fragment.failureReport.FragmentFailureBike;
import ir.belremex.bdood.presenter.fragment.failureReport.FragmentFailureLock;
import ir.belremex.bdood.presenter.fragment.failureReport.FragmentFailurePark;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Accept_Rules;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Complete_Register;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Confirm_Code;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Enter_Invitation;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Enter_Mobile;
import ir.belremex.bdood.presenter.fragment.register.Fragment_Upload_National_Card;
import ir.belremex.bdood.presenter.fragment.register.Fragment_deposit;
import ir.belremex.bdood.presenter.fragment.register.Fragment_first_Splash;
import ir.belremex.bdood.presenter.fragment.settings.FragmentAboutUs;
import ir.belremex.bdood.presenter.fragment.settings.FragmentSetting;

import java.io.IOException;

public class PageHandler {
    /**
     * Holds the shared instance; getInstance fills it on first call, and since it is public it can
     * also be read or replaced directly.
     */
    public static PageHandler pageHandler;
    /**
     * Each fragment field keeps the instance made by the latest call of its method and is null
     * before that; every call builds a new fragment and overwrites the field rather than reusing
     * the old one.
     */
    private FragmentScanQr fragmentScanQr;
    private Fragment_first_Splash fragmentFirstSplash;
    private Fragment_Enter_Mobile fragmentEnterMobile;
    private Fragment_Confirm_Code fragmentConfirmCode;
    private Fragment_Complete_Register fragmentCompleteRegister;
    private Fragment_Enter_Invitation fragmentEnterInvaitation;
    private Fragment_Accept_Rules fragmentAcceptRules;
    private Fragment_deposit FragmentDeposit;
    private Fragment_Upload_National_Card fragment_upload_national_card;
    private FragmentFailureBike fragmentFailureBike;
    private FragmentFailureLock fragmentFailureLock;
    private FragmentFailurePark fragmentFailurePark;
    private FragmentSetting fragmentSetting;
    private FragmentAboutUs fragmentAboutUs;

    /**
     * Creates the instance only on the first call, so the fragment fields are shared by every
     * caller for as long as the class stays loaded.
     */
    public static PageHandler getInstance() {
        if (pageHandler == null)
            pageHandler = new PageHandler();
        return pageHandler;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PageHandler() {
    }

    /**
     * Starts the map preview on top of the caller, which stays in the back stack; slide1 is the
     * enter animation and slide1_out the exit animation.
     */
    public void mapPreviewActivity(Activity activity) {
        Intent i = new Intent(activity, MapPreviewActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void MainActivity(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        // Calling finish before startActivity still works because finish only marks the caller to
        // close; the caller leaves the back stack, so Back from MainActivity does not return to
        // it.
        activity.finish();
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    /**
     * Does not finish the caller; Logout calls this after finishAffinity has already closed the
     * activities of the task.
     */
    public void SplashActivity(Activity activity) {
        Intent i = new Intent(activity, SplashActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void RefundMainActivity(Activity activity) {
        Intent i = new Intent(activity, RefundMainActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void RefoundFormActivity(Activity activity, String rule) {
        Intent i = new Intent(activity, RefundFormActivity.class);
        // The rules text is put under the extra key extra_text_rules, the same key
        // RefoundLeftMoneyActivity uses.
        i.putExtra("extra_text_rules", rule);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void FailureReport(Activity activity, String type, boolean numberbikeEditable) {
        Intent intent = new Intent(activity, FailureReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_EXTRA_FAILURE_REPORT_BIKE_NUBMER_EDITABLE", numberbikeEditable);//if numberbikeEditable is true number can be changed
        bundle.putString("BUNDLE_EXTRA_FAILURE_REPORT_TYPE", type);
        intent.putExtras(bundle);
        // Opens the report screen for a result: request code 1204 comes back to the caller's
        // onActivityResult, so the caller has to match that number. Both values travel in a Bundle
        // merged into the Intent extras, and up_from_bottom enters while fix is the exit
        // animation.
        activity.startActivityForResult(intent, 1204);
        activity.overridePendingTransition(R.anim.up_from_bottom, R.anim.fix);
    }

    public void RentingActivity(Activity activity, _ModelTrip _modelTrip) {
        // The caller is finished first and is not returned to with Back.
        activity.finish();
        Intent intent = new Intent(activity, RentingActivity.class);
        // The trip is turned into a JSON string with Gson under BUNDLE_EXTRA_RENTING_TRIP_KEY, so
        // the receiver gets text, not the object itself.
        intent.putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(_modelTrip));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.up_from_bottom, R.anim.fix);
    }

    /**
     * Score, ScoreCredit, Wallet, Invite, TripHistory, Setting, Transaction and UserGuide share
     * one pattern: no extras, caller kept in the back stack, slide1 and slide1_out animations.
     */
    public void ScoreActivity(Activity activity){
        Intent i = new Intent(activity, ScoreActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void ScoreCreditActivity(Activity activity){
        Intent i = new Intent(activity, ScoreCreditActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void WalletActivity(Activity activity) {
        Intent i = new Intent(activity, WalletActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    /**
     * Uses the same trip key and Gson JSON as RentingActivity, but keeps the caller open and
     * slides instead of rising from the bottom.
     */
    public void PeymentTripActivity(Activity activity, _ModelTrip _modelTrip) {
        Intent i = new Intent(activity, PeymentTripActivity.class);
        i.putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(_modelTrip));
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void TripHistoryDetailActivity(Activity activity,_ModelTrip _modelTrip){
        Intent i = new Intent(activity, TripHistoryDetailActivity.class);
        // Only the trip id and end time are passed, not the whole trip; a null _modelTrip throws
        // NullPointerException at getTripId.
        i.putExtra("extra_trip_id", _modelTrip.getTripId());
        i.putExtra("extra_trip_end_time",_modelTrip.getEndTime());
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void inviteFriendActivity(Activity activity) {
        Intent i = new Intent(activity, InviteActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void TripHistoryActivity(Activity activity){
        Intent i = new Intent(activity, TripHistoryActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    public void SettingActivity(Activity activity) {
        Intent i = new Intent(activity, SettingActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
    }


    public void TransactionActivity(Activity activity){
        Intent i=new Intent(activity,TransactionActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
    }

    public void UserGuideActivity(Activity activity){
        Intent i=new Intent(activity,UserGuideActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
    }


    /**
     * popBackStack only queues a pop, so getBackStackEntryCount does not shrink while the loop
     * runs; with three entries the loop queues three pops and the stack empties once they execute.
     */
    public void clearBackStacks(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Clears the back stack, then replaces whatever sits in containerID with a new splash
     * fragment. The transaction adds no back stack entry, so Back does not return to the replaced
     * fragment.
     */
    public void RegisterSplash(Activity activity, int containerID) {
        clearBackStacks(activity);
        fragmentFirstSplash = new Fragment_first_Splash();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentFirstSplash);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit only schedules the change on the main thread, so the container still holds the
        // old fragment right after this returns; it throws IllegalStateException if the activity
        // has already saved its state.
        transaction.commit();
    }

    /**
     * Returns null until RegisterSplash has run, and afterwards the latest splash fragment even if
     * it has since been replaced in the container.
     */
    public Fragment_first_Splash getRegisterSplash() {
        return fragmentFirstSplash;
    }

    /**
     * Same steps as RegisterSplash with the QR scanner fragment; no getter exposes this field.
     */
    public void scanQr(Activity activity, int containerID) {
        clearBackStacks(activity);
        fragmentScanQr = new FragmentScanQr();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentScanQr);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Takes a BaseActivity rather than any Activity; otherwise it matches RegisterSplash.
     */
    public void RegisterEnterMobile(BaseActivity activity, int containerID) {
        clearBackStacks(activity);
        fragmentEnterMobile = new Fragment_Enter_Mobile();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentEnterMobile);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public void RegisterConfirmCode(Activity activity, int containerID, String mobilePhone) {
        clearBackStacks(activity);
        // The phone number is written to SharedPreference before the confirm-code fragment is
        // created. This and the later register steps use TRANSIT_FRAGMENT_CLOSE, unlike the OPEN
        // transition of the splash and mobile steps.
        new SharedPreference(activity).setPhoneNumber(mobilePhone);
        fragmentConfirmCode = new Fragment_Confirm_Code();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentConfirmCode);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    public void RegisterComplete(Activity activity, int containerID) {
        clearBackStacks(activity);
        fragmentCompleteRegister = new Fragment_Complete_Register();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentCompleteRegister);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    /**
     * Returns null until RegisterComplete has run.
     */
    public Fragment_Complete_Register getRegisterComplete() {
        return fragmentCompleteRegister;
    }

    /**
     * Neither clears the back stack nor replaces it: the transaction is added to it, so Back pops
     * back to the fragment that was in containerID until a later step calls clearBackStacks.
     */
    public void EnterInviteCode(Activity activity, int containerID) {
        fragmentEnterInvaitation = new Fragment_Enter_Invitation();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentEnterInvaitation);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void acceptRules(Activity activity, int containerID) {
        clearBackStacks(activity);
        fragmentAcceptRules = new Fragment_Accept_Rules();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentAcceptRules);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    /**
     * Same steps as acceptRules with the deposit fragment; the field name starts with a capital
     * letter but is an ordinary instance field.
     */
    public void deposit(Activity activity, int containerID) {
        clearBackStacks(activity);
        FragmentDeposit = new Fragment_deposit();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, FragmentDeposit);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    public void uploadNationalCard(Activity activity, int containerID) {
        clearBackStacks(activity);
        fragment_upload_national_card = new Fragment_Upload_National_Card();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragment_upload_national_card);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    /**
     * Returns null until uploadNationalCard has run.
     */
    public Fragment_Upload_National_Card getUploadNationalCard() {
        return fragment_upload_national_card;
    }

    /**
     * The three failure-report methods neither clear nor add to the back stack, so each replaces
     * the current fragment outright and Back does not return to it; existing back stack entries
     * are left as they are.
     */
    public void FailureReportBike(Activity activity, int containerID) {
        fragmentFailureBike = new FragmentFailureBike();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentFailureBike);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    public void FailureReportLock(Activity activity, int containerID) {
        fragmentFailureLock = new FragmentFailureLock();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentFailureLock);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    public void FailureReportPark(Activity activity, int containerID) {
        fragmentFailurePark = new FragmentFailurePark();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentFailurePark);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    /**
     * Same pattern as the failure-report methods: plain replace with no back stack entry.
     */
    public void settings(Activity activity, int containerID) {
        fragmentSetting = new FragmentSetting();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentSetting);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    public void aboutUs(Activity activity, int containerID) {
        fragmentAboutUs = new FragmentAboutUs();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragmentAboutUs);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // The back stack entry lets Back return from About Us to the fragment it replaced, for
        // example the one settings put there.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Preferences are cleared first. deleteInstanceId blocks and refuses the main thread, so it
     * runs on a thread of its own; an IOException is only printed and logout continues.
     * finishAffinity closes this activity and those below it in the task before the splash screen
     * is started.
     */
    public void Logout(Activity activity) {
        new SharedPreference(activity).LogOut();
        // The thread is not joined, so the splash screen can start before the instance id is
        // deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        activity.finishAffinity();
        SplashActivity(activity);
    }

    /**
     * No extras, caller kept, slide1 animations.
     */
    public void ChangeRefundStateActivity(Activity activity){
        Intent i = new Intent(activity, ChangeRefundStateActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }

    /**
     * Same extra key and animations as RefoundFormActivity, but opens RefoundLeftMoneyActivity.
     */
    public void RefoundLeftMoneyActivity(Activity activity, String rule) {
        Intent i = new Intent(activity, RefoundLeftMoneyActivity.class);
        i.putExtra("extra_text_rules", rule);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
    }
}
