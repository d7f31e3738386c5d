/*
 * Runs the main screen: the navigation drawer, a credit warning bar, a failure report panel, and
 * the flow that unlocks a bike and starts a trip once a scan returns a bike number. openLock asks
 * the server for the lock's Bluetooth MAC, then builds a LockManager over BleV21 or Ble to talk to
 * the lock. The lock's result goes to RequstStartTrip, which reports it to the server and retries
 * until it succeeds or its counter passes the limit. On success with an opened lock, startTrip
 * saves the trip and opens the renting screen. The Bluetooth state receiver shares the lockManager
 * field with this flow, and the lock callbacks post their UI work through runOnUiThread.
 */
package ir.belremex.bdood.presenter.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.transition.TransitionManager;

import com.google.android.material.navigation.NavigationView;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.AnalyticsHelper;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetBleMac;
import ir.belremex.bdood.model.entity.networkRecive.ModelStartTrip;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelMac;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.fragment.main.FragmentMain;
import ir.belremex.bdood.types.CreditLevel;
import ir.belremex.bdood.view.AlertHelper;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.bdoodToolbar;
import ir.belremex.locklibrary.bluetooth.BaseBluetooth;
import ir.belremex.locklibrary.bluetooth.Ble;
import ir.belremex.locklibrary.bluetooth.v21.BleV21;
import ir.belremex.locklibrary.lock.LockManager;
import ir.belremex.locklibrary.protocol.ProtocolManager;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    bdoodToolbar toolbar;
    View headerView;
    DrawerLayout drawer;
    NavigationView navigationView;
    LinearLayout Layout_failure_report, l_btn_lock_failure, l_btn_bike_failure, l_btn_park_failure;
    ImageView i_btn_service;
    /**
     * Null until a successful GetBLEMac response creates it in openLock, and replaced on each
     * later unlock attempt; the Bluetooth receiver reads its inited and isStarted flags.
     */
    private LockManager lockManager;
    /**
     * Looked up once in onCreate and may be null, so most calls into it are guarded by a null
     * check.
     */
    FragmentMain fragmentMain;
    /**
     * The credit level the bar currently shows; it starts as null, so the first update always
     * applies.
     */
    private CreditLevel mCreditLevel;
    TextView mCreditBarTxtView;
    /**
     * Counts start-trip requests sent since the last success; it is reset to 0 on success, and
     * once it passes 4 the activity closes instead of sending again.
     */
    Integer startTripReqCount = 0;

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        // Forces a right-to-left layout for the whole window, whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // init must run first, because setListener attaches listeners to the views that init looks
        // up.
        init();
        setListener();

        fragmentMain = (FragmentMain) getSupportFragmentManager().findFragmentById(R.id.mainFragment);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Unregister receiver
        unregisterReceiver(mReceiver);
    }

    /**
     * Keeps the lock manager in step with the Bluetooth adapter. When the adapter turns off, an
     * initialized manager is marked uninitialized and notified. When it turns on, a manager that
     * has not started is started. Before any unlock attempt lockManager is null, so both cases do
     * nothing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to ERROR, which matches neither case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF: {
                        //dispatch bluetooth is off event
                        if (null != lockManager && lockManager.inited) {
                            lockManager.inited = false;
                            lockManager.changeBluetoothState();

                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        //dispatch bluetooth is on event
                        if (null != lockManager && !lockManager.isStarted)
                            lockManager.start();
                        break;
                    }
                }

            }
        }

    };


    /**
     * Binds the views used later; tapping the credit bar opens the score and credit screen.
     */
    private void init() {

        toolbar = findViewById(R.id.toolbara);
        toolbar.setTitle("");

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        headerView = navigationView.getHeaderView(0);

        Layout_failure_report = findViewById(R.id.Layout_failure_report);
        i_btn_service = findViewById(R.id.i_btn_service);
        l_btn_lock_failure = findViewById(R.id.l_btn_lock_failure);
        l_btn_bike_failure = findViewById(R.id.l_btn_bike_failure);
        l_btn_park_failure = findViewById(R.id.l_btn_park_failure);
        mCreditBarTxtView = findViewById(R.id.creditBarTxtView);
        mCreditBarTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageHandler.getInstance().ScoreCreditActivity(MainActivity.this);
            }
        });
        // Sets the bar's first state from stored user data, with no animation.
        updateCreditLevelBar(getCreditLevel(), false);
    }

    /**
     * Shows or hides the credit bar for the given level. It returns early when the level is
     * already shown, so repeated calls do not restart a transition. With animate set,
     * beginDelayedTransition on parentContainer animates the visibility change that follows.
     * Example: on the first call mCreditLevel is null; a WARNING level gives black text on yellow,
     * the bar becomes visible, and WARNING is stored.
     */
    private void updateCreditLevelBar(CreditLevel creditLevel, boolean animate) {

        if (mCreditLevel == creditLevel) return;
        if (animate) {
            ViewGroup parentContainer = findViewById(R.id.parentContainer);
            TransitionManager.beginDelayedTransition(parentContainer);
        }
        switch (creditLevel) {
            case GOOD:
                mCreditBarTxtView.setVisibility(View.GONE);
                break;
            case WARNING:
                mCreditBarTxtView.setText(R.string.credit_warning);
                mCreditBarTxtView.setTextColor(Color.BLACK);
                mCreditBarTxtView.setBackgroundColor(ContextCompat.getColor(this, R.color.bdoodYellow));
                mCreditBarTxtView.setVisibility(View.VISIBLE);
                break;
            case DANGER:
                mCreditBarTxtView.setText(R.string.credit_danger);
                mCreditBarTxtView.setTextColor(Color.WHITE);
                mCreditBarTxtView.setBackgroundColor(ContextCompat.getColor(this, R.color.bdoodRed));
                mCreditBarTxtView.setVisibility(View.VISIBLE);
                break;
        }
        mCreditLevel = creditLevel;
    }

    /**
     * Reads the level from the user info inside the stored splash data; this chain expects that
     * data to have been saved already.
     */
    private CreditLevel getCreditLevel() {
        SharedPreference sharedPreference = new SharedPreference(this);
        return sharedPreference.getSplash().getUserInfo().getCreditLevelType();
    }

    private void setListener() {

        setSupportActionBar(toolbar);
        i_btn_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service button toggles the failure report panel between visible and gone.
                if (Layout_failure_report.getVisibility() == View.VISIBLE)
                    Layout_failure_report.setVisibility(View.GONE);
                else
                    Layout_failure_report.setVisibility(View.VISIBLE);

            }
        });
        l_btn_bike_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three failure buttons open the same report screen and differ only in the key
                // string they pass.
                PageHandler.getInstance().FailureReport(MainActivity.this, "BUNDLE_EXTRA_FAILURE_REPORT_BIKE", true);
            }
        });
        l_btn_lock_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHandler.getInstance().FailureReport(MainActivity.this, "BUNDLE_EXTRA_FAILURE_REPORT_LOCK", true);
            }
        });
        l_btn_park_failure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHandler.getInstance().FailureReport(MainActivity.this, "BUNDLE_EXTRA_FAILURE_REPORT_PARK", true);
            }
        });
        // The chosen item is acted on only after the drawer has fully closed. A one-shot listener
        // removes itself in onDrawerClosed before dispatching, so each selection dispatches once
        // and listeners do not pile up across selections.
        navigationView.setNavigationItemSelectedListener(item -> {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    drawer.removeDrawerListener(this);
                    onNavItemSelected(item.getItemId());
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                }

            });
            drawer.closeDrawer(GravityCompat.START);
            // Returning true marks the tapped item as selected in the NavigationView.
            return true;
        });
    }

    /**
     * Maps drawer menu ids to screens through PageHandler. The support item uses ACTION_DIAL,
     * which only fills in the number in the dialer and does not place the call. Unknown ids are
     * ignored.
     */
    private void onNavItemSelected(int itemId) {
        switch (itemId) {
            case R.id.user_wallet:
                PageHandler.getInstance().WalletActivity(this);
                break;
            case R.id.user_score:
                PageHandler.getInstance().ScoreCreditActivity(this);
                break;
            case R.id.user_trip_history:
                PageHandler.getInstance().TripHistoryActivity(this);
                break;
            case R.id.user_invite:
                PageHandler.getInstance().inviteFriendActivity(this);
                break;
            case R.id.user_guide:
                PageHandler.getInstance().UserGuideActivity(this);
                break;
            case R.id.user_settings:
                PageHandler.getInstance().SettingActivity(this);
                break;
            case R.id.user_call_support:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02155500000", null));
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The toggle's own indicator is disabled, so the profile icon replaces the hamburger icon.
        // The click listener set afterwards is what opens the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        toggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ico_profile_active);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        toggle.syncState();
        // The drawer contents are refreshed here and again in onResume, so values changed on other
        // screens show up when the user returns.
        updateInafo();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateInafo();
    }

    /**
     * Fills the drawer from stored user info: score, wallet and trip count badges, plus name and
     * phone. It also hides the call support item. Each block has its own try, so a missing view or
     * missing data in one block leaves that view unchanged and does not stop the others.
     */
    public void updateInafo() {
        View view_call_support = drawer.findViewById(R.id.user_call_support);
        if (view_call_support != null)
            view_call_support.setVisibility(View.GONE);

        // Formats the wallet in the default locale's style with no decimals; in an English locale,
        // 1250000 becomes "1,250,000".
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        try {
            // A null total is skipped, so the badge keeps the text it already has.
            if (new SharedPreference(this).getSplash().getUserInfo().getTotalScore() != null)
                ((TextView) ((RelativeLayout) drawer.findViewById(R.id.user_score)).findViewById(R.id.Action_text)).setText(new SharedPreference(this).getSplash().getUserInfo().getTotalScore().toString());
        } catch (Exception ex) {


        }
        try {
            if (new SharedPreference(this).getSplash().getUserInfo().getTotalWallet() != null)
                ((TextView) ((RelativeLayout) drawer.findViewById(R.id.user_wallet)).findViewById(R.id.Action_text)).setText(numberFormat.format(new SharedPreference(this).getSplash().getUserInfo().getTotalWallet()));
        } catch (Exception ex) {

        }
        try {
            if (new SharedPreference(this).getSplash().getUserInfo().getTotalTripsCount() != null)
                ((TextView) ((RelativeLayout) drawer.findViewById(R.id.user_trip_history)).findViewById(R.id.Action_text)).setText(new SharedPreference(this).getSplash().getUserInfo().getTotalTripsCount() + "");
        } catch (Exception ex) {

        }
        try {
            TextView tv_nav_name = drawer.findViewById(R.id.tv_nav_name);
            TextView tv_nav_phone = drawer.findViewById(R.id.tv_nav_phone);
            tv_nav_name.setText(new SharedPreference(this).getSplash().getUserInfo().getFirstName() + " " + new SharedPreference(this).getSplash().getUserInfo().getLastName());
            tv_nav_phone.setText(new SharedPreference(this).getSplash().getUserInfo().getMobileNumber());
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1002 is passed on to the main fragment.
        if (requestCode == 1002)
            if (null != fragmentMain) fragmentMain.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. Otherwise finishAffinity closes this activity and the
        // activities below it in the task.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
            finishAffinity();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1003 is passed to the fragment. Request 1100 with RESULT_OK carries the scanned
        // bike number and starts an unlock. Request 1204 hides the failure panel, whatever the
        // result code is.
        switch (requestCode) {
            case 1003:
                if (null != fragmentMain) fragmentMain.onActivityResult(requestCode, resultCode, data);
                break;
            case 1100:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, data and its extras are expected to be present; only a
                    // missing bike number is handled, with a toast.
                    String bikeNumber = data.getExtras().getString("BUNDLE_EXTRA_BIKE_NUMBER_STRING");
                    if (null != bikeNumber) {
                        openLock(bikeNumber);
                        // The scan button stays disabled until openLock or the lock callbacks call
                        // enableLockBtn, which each of their branches does.
                        disableBtnScan();
                    } else
                        Toast.makeText(this, R.string.lock_number_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1204:
                Layout_failure_report.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Starts an unlock. It shows a sticky progress alert, then requests the lock's MAC for the
     * bike number with the user token. Every outcome removes or replaces the alert and re-enables
     * the scan button.
     */
    private void openLock(String bikeNumber) {

        ModelGetBleMac modelGetBleMac = new ModelGetBleMac();
        modelGetBleMac.setBikeNo(bikeNumber);

        AlertHelper alertHelper = new AlertHelper();
        // The alert is attached to the first child of the content view, which is the same
        // container removeAlert clears.
        alertHelper.popularStikyAlert(this, (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), R.string.openLockProcess, R.drawable.ico_danger);

        String userToken = new SharedPreference(this).getUserToken();
        getService().GetBLEMac(userToken, modelGetBleMac).enqueue(new ApiCallback<_ModelMac>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelMac>> call, Response<OperationResult<_ModelMac>> response) {

                // A non-200 reply shows a server error. Respcode "0000" continues to the lock.
                // "1020" also opens the suspension dialog. Any other code shows the server's
                // description.
                if (response.code() == 200) {

                    if (response.body().getRespcode().equals("0000")) {

                        BaseBluetooth baseBluetooth;
                        // BleV21 is used on API 21 and above, and Ble below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            baseBluetooth = new BleV21();
                        else
                            baseBluetooth = new Ble();


                        // The protocol is built with the stored user id and with the bike number
                        // and start time from the response, in scan mode; the lock is addressed by
                        // the returned MAC.
                        lockManager = new LockManager(MainActivity.this, baseBluetooth, new ProtocolManager
                                (new SharedPreference(MainActivity.this).getUserId(), response.body().getResult().getBikeNo(), response.body().getResult().getStartTime(), ProtocolManager.ActionEnum.ACTION_SCAN),
                                response.body().getResult().getMac(), new LockManager.ResultCallback() {
                            @Override
                            public void onProcessResult(ProtocolManager.ProcessResultEnum processResult_enum) {
                                // Every result is logged first, then the button is re-enabled and
                                // the sticky alert is removed without a long alert.
                                AnalyticsHelper.getInstance().logLockResult(MainActivity.class, bikeNumber, processResult_enum.name());
                                enableLockBtn();
                                removeAlert(false, "");
                                // Only IS_OPEN goes on to report the trip as opened. Any other
                                // result shows a communication error and does not contact the
                                // server.
                                if (processResult_enum == ProtocolManager.ProcessResultEnum.IS_OPEN) {
                                    new SharedPreference(MainActivity.this).increaseTipsTutorialCounter();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // An exception while building or sending the request,
                                            // such as a missing result field, is logged along with
                                            // the result name and shown as a call support message.
                                            try {
                                                RequstStartTrip(response.body().getResult().getTripId(), response.body().getResult().getMac(), true, bikeNumber);
                                            } catch (Exception e) {
                                                AnalyticsHelper.getInstance().logLockResult(MainActivity.class, bikeNumber, "MainAct_onProcessResult" + processResult_enum.name() + "/exception:" + e.getMessage());
                                                removeAlert(true, getString(R.string.user_call_support));
                                            }


                                        }
                                    });


                                } else
                                    removeAlert(true, getString(R.string.lock_communication_error));
                            }

                            @Override
                            public void onProcessFail(ProtocolManager.ProcessFailEnum processFailEnum) {
                                AnalyticsHelper.getInstance().logLockFail(MainActivity.class, bikeNumber, processFailEnum.name());
                                enableLockBtn();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message;
                                        // Maps each failure to a message.
                                        // STRANGE_ERROR_DEVICE_FOUND_LATELY gives an empty
                                        // message, so the long alert shows no text. Values not
                                        // listed fall back to the communication error.
                                        switch (processFailEnum) {
                                            case STRANGE_ERROR:
                                                message = getString(R.string.lock_communication_error);
                                                break;
                                            case STRANGE_ERROR_DEVICE_FOUND_LATELY:
                                                message = "";
                                                break;
                                            case DEVICE_NOT_SUPPORT_BLUETOOTH:
                                                message = getString(R.string.device_not_support_bluetooth);
                                                break;
                                            case BLUETOOTH_START_ERROR:
                                            case BLUETOOTH_STOP_ERROR:
                                            case RESULT_BLUETOOTH_SERVICE_DISCOVERY_FAIL:
                                            case RESULT_BLUETOOTH_CONNECTION_FAIL:
                                                message = getString(R.string.bluetooth_connection_fail);
                                                break;
                                            case RESULT_DEVICE_NOT_FOUND:
                                                message = getString(R.string.device_not_found);
                                                break;
                                            default:
                                                message = getString(R.string.lock_communication_error);
                                        }

                                        removeAlert(true, message);

                                        // Unlike the result path, every failure is reported to the
                                        // server as a not-opened trip, with IsOpenBike set to
                                        // false.
                                        RequstStartTrip(response.body().getResult().getTripId(), response.body().getResult().getMac(), false, bikeNumber);

                                    }
                                });
                            }
                        });

                        // Starts the lock process. Its callbacks may arrive off the main thread,
                        // which is why they post UI work through runOnUiThread.
                        lockManager.init();

                    } else if (response.body().getRespcode().equals("1020")) {
                        enableLockBtn();
                        removeAlert(true, response.body().getRespdesc());
                        // After the description is shown, a suspension dialog that cannot be
                        // cancelled blocks the screen.
                        userSuspend(response.body().getRespdesc());


                    } else {
                        enableLockBtn();
                        removeAlert(true, response.body().getRespdesc());
                    }

                } else {

                    enableLockBtn();
                    removeAlert(true, getString(R.string.server_error));

                }

            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelMac>> call, Throwable t) {

                enableLockBtn();

                removeAlert(true, getString(R.string.connection_error));

            }
        });

    }

    /**
     * Runs on the UI thread. Removing the sticky alert is wrapped so that an absent alert is
     * ignored; then a long alert with the message is shown if requested.
     */
    private void removeAlert(boolean showLongAlert, String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AlertHelper alertHelper = new AlertHelper();
                    alertHelper.RemoveStikyAlert((ViewGroup) ((ViewGroup) MainActivity.this.findViewById(android.R.id.content)).getChildAt(0));
                } catch (Exception e) {

                }
                if (showLongAlert) {
                    AlertHelper alertHelper = new AlertHelper();
                    alertHelper.popularLongAlert(MainActivity.this, message, R.drawable.ico_danger);
                }
            }
        });

    }

    /**
     * Posts to the UI thread because lock callbacks may run elsewhere; a null fragment is ignored.
     */
    private void enableLockBtn() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null != fragmentMain) fragmentMain.enableBtnScan();
            }
        });

    }

    /**
     * Same pattern as enableLockBtn, but it disables the fragment's scan button.
     */
    private void disableBtnScan() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null != fragmentMain) fragmentMain.disableBtnScan();
            }
        });

    }

    /**
     * Shows a suspension dialog that cannot be cancelled. Both the button and the cancel callback
     * show the dialog again with the same message, so the user can open the dialer but cannot get
     * past the dialog.
     */
    private void userSuspend(String message) {

        SimpleDialogWrapper suspendDialog = new SimpleDialogWrapper(this);
        suspendDialog.setText(message)
                .setBtnTitle(getResources().getString(R.string.accept))
                .setCancelable(false)
                .setImageResource(R.drawable.popupsuspended)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02155500000", null));
                        startActivity(intent);
                        userSuspend(message);
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        userSuspend(message);
                    }
                }).show();
    }

    /**
     * Reports the lock outcome to the server with the trip id and the user's current location. The
     * server counts the request as successful only with HTTP 200, respcode "0000" and status "ok".
     * Any other reply, or a network failure, calls this method again with the same arguments.
     * Example: calls made at counts 0 to 4 each send a request, and a failure at count 5 closes
     * the app, so at most five requests go out.
     */
    private void RequstStartTrip(String tripId, String mac, boolean IsOpenBike, String LockSerial) {

        if (startTripReqCount > 4) {
            finishAffinity();
            Log.e("mainFunctionality", "send to server faild ");
            return;
        }

        ModelStartTrip modelStartTrip = new ModelStartTrip();
        // The location comes from the fragment, which must hold a current location by this point.
        modelStartTrip.setLatitude(String.valueOf(fragmentMain.getUserLocation().getLatitude()));
        modelStartTrip.setLongitude(String.valueOf(fragmentMain.getUserLocation().getLongitude()));
        modelStartTrip.setTripId(tripId);
        modelStartTrip.setOpenLockResult(IsOpenBike);

        String userToken = new SharedPreference(this).getUserToken();
        Call<OperationResult<_ModelSuccessResult>> _modelSuccessResultCall = getService().startTrip(userToken, modelStartTrip);
        Log.e("mainFunctionality", "send : " + startTripReqCount);
        _modelSuccessResultCall.enqueue(new ApiCallback<_ModelSuccessResult>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response) {

                Log.e("mainFunctionality", "start trip : " + String.valueOf(response.body()));
                if (response.code() == 200 && response.body().getRespcode().equals("0000") && response.body().getResult().getStatus().equals("ok")) {
                    removeAlert(false, "");
                    // Only an opened bike moves on to the renting screen; for a failed open,
                    // success just clears the alert.
                    if (IsOpenBike) {
                        startTrip(tripId, mac, LockSerial);
                        // Sends an AdTrace event whose value is the encrypted phone number.
                        AdTraceEvent userTravel = new AdTraceEvent("YOUR_ADTRACE_EVENT_TOKEN");  // event token
                        userTravel.setEventValue(getEncryptedPNumber()); // encrypted phone number
                        AdTrace.trackEvent(userTravel);
                    }
                    // Resetting the count gives the next unlock a fresh retry budget.
                    startTripReqCount = 0;
                } else {
                    RequstStartTrip(tripId, mac, IsOpenBike, LockSerial);
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                Log.e("mainFunctionality", "start trip faild : " + t.getMessage());
                RequstStartTrip(tripId, mac, IsOpenBike, LockSerial);

            }
        });
        // The count rises right after the enqueue, before the asynchronous callback runs, so a
        // retry started from the callback sees the new value.
        startTripReqCount++;

    }

    /**
     * Returns Helper.encPhoneNumber of the stored phone, or an empty string when no phone is
     * stored or any exception occurs.
     */
    private String getEncryptedPNumber() {
        try {
            SharedPreference sharedPreference = new SharedPreference(this);
            String phone = sharedPreference.getPhoneNumber();
            if (null != phone)
                return Helper.encPhoneNumber(phone);
            else
                return "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Saves the trip's lock MAC, trip id and lock serial through setStartTrip, then opens the
     * renting screen with the same model.
     */
    private void startTrip(String tripId, String tripmac, String lockSerial) {

        _ModelTrip _modelTrip = new _ModelTrip();
        _modelTrip.setLockMac(tripmac);
        _modelTrip.setTripId(tripId);
        _modelTrip.setLockSerial(lockSerial);

        SharedPreference sharedPreference = new SharedPreference(this);
        sharedPreference.setStartTrip(_modelTrip);
        PageHandler.getInstance().RentingActivity(this, _modelTrip);
    }
}
