/*
 * Shows the launch screen and, after a fixed delay, checks runtime permissions and connectivity,
 * then posts the stored credentials and notification token to the splash endpoint. The server
 * reply is cached in SharedPreference and decides the path: a suspension dialog, a return to
 * registration, an update prompt, a counted retry, or, on success, binding the location collector.
 * Once the collector connects, its tracking state is matched to any started trip. goToNextPage
 * then builds a back stack of screens, shaped by any payment result in the host's intent, and
 * finishes the host. splashRequestCount and the cached splash object are the state shared across
 * these steps.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.LocationCollector;
import ir.belremex.bdood.helper.MarketHelper;
import ir.belremex.bdood.model.entity.inAppModels.TripDurationInfo;
import ir.belremex.bdood.model.entity.networkRecive.ModelSplash;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessBrowser;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.network;
import ir.belremex.bdood.presenter.activity.BaseActivity;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.PeymentTripActivity;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.activity.RentingActivity;
import ir.belremex.bdood.presenter.activity.WalletActivity;
import ir.belremex.bdood.presenter.fragment.BaseFragment;
import ir.belremex.bdood.service.LocationCollectorService;
import ir.belremex.bdood.types.NationalCardState;
import ir.belremex.bdood.types.PersonalInfoState;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.TextViewIranSans;
import ir.belremex.locklibrary.bluetooth.BaseBluetooth;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Must be hosted by a BaseActivity, because getSplashFromServer casts getActivity() to it to reach
 * the network service.
 */
public class Fragment_first_Splash  extends BaseFragment {

    LottieAnimationView splash_animation;
    View main_layout;
    /**
     * Delay in milliseconds passed to postDelayed before the permission and network checks start.
     */
    public final int SplashDuration = 3000;
    /**
     * Filled from the splash text saved by the last successful server reply, so a first launch
     * shows whatever SharedPreference returns when nothing was saved.
     */
    TextViewIranSans splash_text;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("test", getActivity().getPackageName());
        final View view = inflater.inflate(R.layout.fragment_splash, container, false);

        init(view);
        // The Handler is created on the main thread, so the runnable runs there after
        // SplashDuration; any exception it throws, for example from getActivity() returning null
        // after the fragment is detached, is caught and only logged.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // When permissions are missing, the else branch calls checkPermissions a
                    // second time, which requests whatever is still missing again; internetCheck
                    // is not reached from this runnable in that case.
                    if (checkPermissions()) {
                        internetCheck();
                    } else {
                        checkPermissions();
                    }
                } catch (Exception ex) {
                    Log.e("Bdood", "onCreateView:handler.postDelayed", ex);
                }
            }
        }, SplashDuration);
        TripDurationInfo durationInfo = new TripDurationInfo(1500000);

        Log.d("test5", "h->" + durationInfo.getHour());
        Log.d("test5", "m->" + durationInfo.getMinutes());
        Log.d("test5", "s->" + durationInfo.getSeconds());
        Log.d("test5", "millis->" + durationInfo.getMilliSeconds());
        Log.d("test5", "count->" + durationInfo.getTripCount());
        Log.e("test5", "progress->" + durationInfo.getTripProgress());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Bluetooth is switched off before the superclass handles activity creation, each time
        // this fragment's activity is created.
        turnOffBluetooth();
        super.onActivityCreated(savedInstanceState);
    }

    private void turnOffBluetooth() {
        BaseBluetooth.turnOffBluetooth();
    }

    private void init(View view) {

        splash_animation = view.findViewById(R.id.splash_animation);
        splash_animation.useHardwareAcceleration(true);

        main_layout = view.findViewById(R.id.main_layout);

        splash_text = view.findViewById(R.id.splash_text);
        // Reads the text stored at the end of the previous successful splash request.
        splash_text.setText(new SharedPreference(getActivity()).getSplashText());
    }

    /**
     * Returns true when nothing needs to be requested, including on all versions below Android
     * 6.0, where the loop is skipped; otherwise it fires a request and returns false without
     * waiting for the user's answer.
     */
    private Boolean checkPermissions() {
        Boolean result = true;
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
        };
        // Only ask for these permissions on runtime when running Android 6.0 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionsNeeded = new ArrayList<>();
            for (final String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    // A permission is not granted, add it to the list of permissions needed.
                    permissionsNeeded.add(permission);
                }
            }
            if (!permissionsNeeded.isEmpty()) {
                // Request code 1001 identifies this request in the host's permission result
                // callback.
                ActivityCompat.requestPermissions(getActivity(),
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        1001);
                result = false;
            }
        }
        return result;
    }

    /**
     * Every retry path in this fragment comes back through here, so each retry passes the
     * connectivity check and the request counter.
     */
    public void internetCheck() {
        requestSplashIfOnline();
    }

    /**
     * With the check in requestSplashIfOnline, five requests go out this way: the count passes at
     * 0 through 4, reaching 5, and the sixth attempt shows the server error dialog instead.
     * Nothing in this fragment resets it.
     */
    int splashRequestCount = 0;

    private void requestSplashIfOnline() {
        if (!new network().isNetworkConnected(getActivity())) {
            // Offline means no request and no count increase. The dialog's retry button calls
            // getSplashFromServer directly, skipping both the connectivity check and the counter,
            // while cancelling finishes the host.
            showNoNetworkDialog();
            Log.e("FragmentFirstSplash", "requestSplashIfOnline ");
        } else {
            if (splashRequestCount < 5) {
                Log.e("FragmentFirstSplash", " else requestSplashIfOnline ");
                splashRequestCount++;
                getSplashFromServer();
            } else {
                Log.e("FragmentFirstSplash", " else else ");
                showServerErrorDialog();
            }
        }
    }


    private void showNoNetworkDialog() {
        new SimpleDialogWrapper(getActivity())
                .setCancelable(true)
                .setImageResource(R.drawable.popupgeneralerror)
                .setText(getString(R.string.connection_error))
                .setBtnTitle(getString(R.string.retry))
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        getSplashFromServer();
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Not cancelable; both the button and any cancel path finish the host activity, which ends the
     * retry loop.
     */
    private void showServerErrorDialog() {
        new SimpleDialogWrapper(getActivity())
                .setCancelable(false)
                .setImageResource(R.drawable.popupgeneralerror)
                .setText(getString(R.string.network_error))
                .setBtnTitle(getString(R.string.got_it))
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getActivity().finish();
                    }
                }).show();
    }

    private void getSplashFromServer() {
        ModelSplash modelSplash = new ModelSplash();
        // A stored user id of 0 is sent as null.
        modelSplash.setUserId(new SharedPreference(getActivity()).getUserId() == 0 ? null : new SharedPreference(getActivity()).getUserId());
        modelSplash.setPassword(new SharedPreference(getActivity()).getPassword());
        modelSplash.setPackageName("ir.belremex.bdood");
        // 19 is the version this build reports. The same literal is compared with the server's
        // latest version below and written back when an optional update is declined, so all three
        // places must change together.
        modelSplash.setCurrentVersion(String.valueOf(19));
        modelSplash.setNotificationToken(new SharedPreference(getActivity()).getFireBaseToken());

        ((BaseActivity) getActivity()).getService().Splash(modelSplash).enqueue(new ApiCallback<_ModelConfigSplash>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelConfigSplash>> call, Response<OperationResult<_ModelConfigSplash>> response) {
                Log.d("Bdood", "getSplashFromServer response, code=" + response.code());
                if (response.code() == 200) {
                    try {

                        // A 200 reply with a null body throws here; the catch below turns that
                        // into a counted retry.
                        String respCode = response.body().getRespcode();
                        // user is suspended
                        if ("1020".equals(respCode)) {
                            // The suspended flag is stored before the dialog, and the method
                            // returns without caching the rest of the reply.
                            new SharedPreference(getActivity()).setUserSuspended(true);
                            userSuspend(response.body().getRespdesc());
                            return;
                        }

                        // user is not authorized
                        if ("401".equals(respCode)) {
                            // Clearing the cached splash before opening registration means no
                            // earlier user state is carried into that screen.
                            new SharedPreference(getActivity()).setSplash(null);
                            startActivity(new Intent(getActivity(), RegisterAcivity.class));
                            getActivity().finish();
                            return;
                        }

                        final _ModelConfigSplash result = response.body().getResult();

                        // All of this is cached before the version check and before respCode is
                        // compared with "0000", so a non-success code still overwrites the stored
                        // splash before the retry.
                        new SharedPreference(getActivity()).setSplash(result);
                        new SharedPreference(getActivity()).setRespCode(response.body().getRespcode());
                        new SharedPreference(getActivity()).setRespDesc(response.body().getRespdesc());
                        new SharedPreference(getActivity()).setUserSuspended(false);
                        new SharedPreference(getActivity()).setSplashText(response.body().getResult().getSplashText());
                        if (result.getVersionInfo() != null) {
                            // A server version above 19 stops here, and navigation is left to the
                            // update dialog.
                            if (result.getVersionInfo().getTheLastVersion() > 19) {
                                UpdateDialog(result);
                                return;
                            }
                        }

                        if ("0000".equals(respCode)) {
                            // On success, navigation waits for mConnection.onServiceConnected,
                            // which continues to goToNextPage.
                            LocationCollector.getInstance().bind(getActivity(), mConnection);
                        } else
                            internetCheck();
                    } catch (Exception e) {
                        internetCheck();
                    }
                } else {
                    internetCheck();
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelConfigSplash>> call, Throwable t) {
                Log.d("Bdood", "getSplashFromServer failed", t);
                internetCheck();
            }
        });

    }

    private void userSuspend(String disableDescription) {
        new SimpleDialogWrapper(getActivity())
                .setText(disableDescription)
                .setBtnTitle(getResources().getString(R.string.accept))
                .setCancelable(false)
                .setImageResource(R.drawable.popupsuspended)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0210000000", null));
                            startActivity(intent);
                            // After the dialer opens, the same dialog is shown again, and
                            // cancelling does the same, so the suspension dialog reappears each
                            // time it is dismissed.
                            userSuspend(disableDescription);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        userSuspend(disableDescription);
                    }
                }).show();

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(getActivity(), R.color.bdoodPrimary);
            getActivity().getWindow().setStatusBarColor(color);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1200 with RESULT_OK finishes the host; other results are ignored.
        if (requestCode == 1200 && resultCode == getActivity().RESULT_OK) {
            getActivity().finish();
        }
    }

    /**
     * The mode comes from getNeedForceUpdate. Forced: the dialog is not cancelable and has no
     * cancel button, the update button opens the market and finishes the host, and a cancel shows
     * the dialog again. Optional: both buttons end in the cancel branch.
     */
    private void UpdateDialog(final _ModelConfigSplash result) {
        String updateTitle = getString(R.string.download_update);

        new SimpleDialogWrapper(getActivity())
                .setText(getString(R.string.update_msg))
                .setBtnTitle(updateTitle)
                .setCancelButtonText(getString(R.string.cancel))
                .setCancelable(!result.getVersionInfo().getNeedForceUpdate())
                .setCancelButtonVisibility(!result.getVersionInfo().getNeedForceUpdate())
                .setImageResource(R.drawable.popupotionalupdate)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        MarketHelper.updateApp(getActivity());
                        if (result.getVersionInfo().getNeedForceUpdate())
                            getActivity().finish();
                        else
                            onCancel(null); // an optional update goes on as its cancel button does
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (result.getVersionInfo().getNeedForceUpdate())
                            UpdateDialog(result);
                        else {
                            // Lowering the cached latest version to 19 makes the stored splash
                            // stop reporting a newer build. The user then goes straight to
                            // RegisterAcivity, without the collector binding or goToNextPage.
                            result.getVersionInfo().setTheLastVersion(19);
                            new SharedPreference(getActivity()).setSplash(result);
                            startActivity(new Intent(getActivity(), RegisterAcivity.class));
                            getActivity().finish();
                        }
                    }
                }).show();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The exception is swallowed. unbindService throws IllegalArgumentException for a
            // connection that was never bound, which happens when the success path was not
            // reached.
            getActivity().unbindService(mConnection);
        } catch (Exception ex) {
        }
    }

    /**
     * Shared by the bind in getSplashFromServer and the unbind in onDetach, so both must use this
     * same instance.
     */
    private LocationCollector.Connection mConnection = new LocationCollector.Connection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service is LocationCollectorService; any other binder
            // throws ClassCastException here.
            boolean is_forground = ((LocationCollectorService.CollectorBinder) service).getService().isInForeground();
            _ModelConfigSplash splash = new SharedPreference(getActivity()).getSplash();
            // A trip counts as rented when the cached splash lists at least one started trip.
            boolean is_rented = splash.getStartedTrips() != null && splash.getStartedTrips().size() > 0;

            // This reconciles tracking with the trip. A foreground service with no started trip is
            // stopped. A service that is not in the foreground while a trip is started is started
            // with the first trip's id. When both agree, nothing changes.
            if (is_forground && !is_rented) {
                LocationCollector.getInstance().stop(getActivity());
            } else if (!is_forground && is_rented) {
                LocationCollector.getInstance().start(getActivity(), splash.getStartedTrips().get(0).getTripId());
            }

            goToNextPage();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private void goToNextPage() {
        SharedPreference pref = new SharedPreference(getActivity());

        // The payment result arrives in the host's launch intent extras, not in this fragment's
        // arguments.
        _ModelSuccessBrowser paymentInfo = getPaymentInfoFromBrowser(getActivity().getIntent().getExtras());

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getActivity());
        if (paymentInfo != null && paymentInfo.isSuccess()) {
            int paymentOrigin = pref.getPaymentOrigin();
            switch (paymentOrigin) {
                // membership payment
                case 1:
                    // Membership is marked paid in the cache before shouldOpenRegisterActivity
                    // reads it, so a completed membership payment no longer fails that check.
                    _ModelConfigSplash splash = pref.getSplash();
                    splash.getUserInfo().setMembershipPaid(true);
                    pref.setSplash(splash);
                    if (shouldOpenRegisterActivity())
                        taskStackBuilder.addNextIntent(new Intent(getActivity(), RegisterAcivity.class));
                    else
                        taskStackBuilder.addNextIntent(new Intent(getActivity(), MainActivity.class));
                    break;
                // payment of an unpaid trip
                case 2:
                    _ModelTrip unpaidTrip = null;
                    // Only the first unpaid trip is used. With none, the stack holds just
                    // MainActivity and no payment screen opens.
                    if(pref.getSplash().getUnpaidTrips() != null && pref.getSplash().getUnpaidTrips().size() > 0)
                        unpaidTrip = pref.getSplash().getUnpaidTrips().get(0);
                    taskStackBuilder.addNextIntent(new Intent(getActivity(), MainActivity.class));
                    Intent paymentIntent = new Intent(getActivity(), PeymentTripActivity.class);
                    if(unpaidTrip != null) {
                        paymentIntent.putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(unpaidTrip));
                        taskStackBuilder.addNextIntent(paymentIntent);
                    }
                    break;
                // Catches any origin other than 1, 2 or 3, including whatever getPaymentOrigin
                // returns when none was stored. Its place before case 3 does not affect matching,
                // and it ends with break.
                default:
                    if (shouldOpenRegisterActivity())
                        taskStackBuilder.addNextIntent(new Intent(getActivity(), RegisterAcivity.class));
                    else
                        taskStackBuilder.addNextIntent(new Intent(getActivity(), MainActivity.class));
                    break;
                // wallet payment
                case 3:

                    // A fresh builder replaces the one created above, which is still empty at this
                    // point.
                    taskStackBuilder = TaskStackBuilder.create(getActivity());
                    taskStackBuilder.addNextIntent(new Intent(getActivity(), MainActivity.class));
                    taskStackBuilder.addNextIntent(new Intent(getActivity(), WalletActivity.class));
                    break;
            }
        } else {
            if (shouldOpenRegisterActivity())
                taskStackBuilder.addNextIntent(new Intent(getActivity(), RegisterAcivity.class));
            else {
                // A fully registered user with a started trip resumes on RentingActivity. The
                // first trip is passed as JSON under the same extra key the payment screen uses.
                boolean is_rented = pref.getSplash().getStartedTrips() != null && pref.getSplash().getStartedTrips().size() > 0;
                if (is_rented) {
                    _ModelTrip trip = pref.getSplash().getStartedTrips().get(0);
                    Intent intent = new Intent(getActivity(), RentingActivity.class);
                    intent.putExtra("BUNDLE_EXTRA_RENTING_TRIP_KEY", new Gson().toJson(trip));
                    taskStackBuilder.addNextIntent(intent);
                } else
                    taskStackBuilder.addNextIntent(new Intent(getActivity(), MainActivity.class));
            }
        }
        // The origin is cleared on both branches so a later launch does not apply it again.
        pref.clearPaymentOrigin();
        // The intents start as one back stack with the last one added on top, for example
        // MainActivity under WalletActivity for origin 3. The host then finishes, so the splash
        // screen is not left in that stack.
        taskStackBuilder.startActivities();
        getActivity().finish();
    }

    /**
     * Returns null when there are no extras, when the key is missing (Gson's fromJson returns null
     * for a null string), or when the JSON is malformed (the exception is caught).
     */
    private _ModelSuccessBrowser getPaymentInfoFromBrowser(Bundle extras) {
        _ModelSuccessBrowser paymentInfo = null;
        if (extras != null) {
            String msgFromBrowser = extras.getString("msg_from_browser");
            try {
                paymentInfo = new Gson().fromJson(msgFromBrowser, _ModelSuccessBrowser.class);
            } catch (Exception ex) {
                paymentInfo = null;
            }
        }
        return paymentInfo;
    }

    /**
     * True when any onboarding step is incomplete. userInfo is tested first, so the calls after it
     * are short-circuited when it is null. For example, a user with a token, an accepted personal
     * info state, a national card that is uploaded and not rejected, a paid membership and
     * acceptance checked gets false and goes on to MainActivity.
     */
    private boolean shouldOpenRegisterActivity() {
        SharedPreference pref = new SharedPreference(getActivity());
        _ModelConfigSplash splash = pref.getSplash();
        return splash.getUserInfo() == null ||
                pref.getUserToken() == null ||
                splash.getUserInfo().getPersonalInfoState() == null ||
                splash.getUserInfo().getPersonalInfoState() == PersonalInfoState.SUBMITTED ||
                splash.getUserInfo().getPersonalInfoState() == PersonalInfoState.REJECTED ||
                splash.getUserInfo().getNationalCardState() == null ||
                splash.getUserInfo().getNationalCardState() == NationalCardState.NOT_UPLOADED ||
                splash.getUserInfo().getNationalCardState() == NationalCardState.REJECTED ||
                !splash.getUserInfo().getMembershipPaid() ||
                !splash.getUserInfo().getAcceptChecked();
    }

}
