/*
 * Runs the screen shown during an active trip: it reads the trip from the launching intent, runs a
 * trip clock, shows a map with the user's position and parking markers, and lets the user end the
 * trip. Ending goes through a confirm dialog, a Bluetooth query of the lock through LockManager,
 * an endTrip server call with the last known location, and then an upload of the locations cached
 * for the trip. A trip-end value in SharedPreference links the last step to the clock:
 * saveTripLocations stores it, and the timer sees it, opens the payment screen and finishes.
 * Location permission and GPS checks must pass before a fix is requested, and no trip can be
 * closed until a fix has arrived.
 */
package ir.belremex.bdood.presenter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import ir.belremex.bdood.R;
import ir.belremex.bdood.broadcast.BroadcastManager;
import ir.belremex.bdood.helper.AnalyticsHelper;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.LocationCacheReader;
import ir.belremex.bdood.helper.LocationCollector;
import ir.belremex.bdood.helper.MapHelper;
import ir.belremex.bdood.model.entity.inAppModels.TripDurationInfo;
import ir.belremex.bdood.model.entity.networkRecive.ModelEndTrip;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelFindParking;
import ir.belremex.bdood.model.entity.networkSend._ModelParking;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripLocationData;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.utility.Constants;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.complexDialog;
import ir.belremex.locklibrary.bluetooth.BaseBluetooth;
import ir.belremex.locklibrary.bluetooth.Ble;
import ir.belremex.locklibrary.bluetooth.v21.BleV21;
import ir.belremex.locklibrary.lock.LockManager;
import ir.belremex.locklibrary.protocol.ProtocolManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import retrofit2.Call;
import retrofit2.Response;

public class RentingActivity extends BaseActivity {

    /**
     * Parsed from the launching intent in onCreate; supplies the trip id, lock serial, lock MAC
     * and elapsed duration used by the rest of the screen.
     */
    _ModelTrip trip;
    /**
     * Latest fix from onLocationChanged; it stays null until the first fix arrives, and CloseTrip
     * refuses to end the trip while it is null.
     */
    Location location;
    FusedLocationProviderClient mLocationProvider;
    Button FindLocation;
    Button forceLock;
    TextView TimeCounter, tripCount, gotItText, osmLicenseTextView;
    CircleProgressView circleProgressView;
    ImageView i_btn_service, i_btn_support, i_myLocation;
    private LockManager lockManager;
    /**
     * forceLockClicked is true while the confirm dialog is open and blocks further taps;
     * _isFirstCall makes the first fix jump the map, while later fixes animate it.
     */
    private boolean forceLockClicked,_isFirstCall;
    private Activity activity;
    private MapView mMapView;
    private MyLocationNewOverlay mLocationOverlay;
    private RelativeLayout tipsTutorialRootView, rootViewTex1, rootViewTex2, rootViewTex3;
    private ImageView arrowDown;
    /**
     * Counts failed findParkings calls. The post-increment check lets attempts 0 to 9 retry, so at
     * most 10 retries follow the first request, 11 requests in all.
     */
    private int mParkingFindAttempts;
    /**
     * Runs the self-reposting timer runnable; onDestroy clears it, which is the only thing that
     * stops the clock.
     */
    private Handler handler;
    /**
     * The callback of the most recent location request, kept so a newer request or onDestroy can
     * remove it.
     */
    private LocationCallback mLocationCallback;


    /**
     * Both dialogs are kept in fields so a second one is not stacked over a visible one, and so a
     * new fix can dismiss the GPS dialog.
     */
    SimpleDialogWrapper GpsDialog;
    SimpleDialogWrapper LocationDialog;

    @Override
    protected void onCreate(Bundle savedInStanceState) {
        super.onCreate(savedInStanceState);
        setContentView(R.layout.activity_renting);

        forceLockClicked = false;
        _isFirstCall = true;
        // Listens for Bluetooth on/off changes so the lock connection can be reset or restarted;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(mReceiver, filter);
        LottieAnimationView lottieAnimationView = findViewById(R.id.trip_animation);
        lottieAnimationView.useHardwareAcceleration(true);
        // Plays the trip animation at half speed.
        lottieAnimationView.setSpeed(0.5f);
        circleProgressView = findViewById(R.id.CircleProgressView);

        activity = this;
        try {
            // Missing extras or malformed JSON throw into the catch block, which closes the whole
            // task, opens the dialer with a fixed number and returns before any view is set up.
            trip = new Gson().fromJson(getIntent().getExtras().getString("BUNDLE_EXTRA_RENTING_TRIP_KEY"), _ModelTrip.class);
        } catch (Exception e) {
            finishAffinity();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02100000000", null)));
            return;
        }

        // The order matters: init finds the views that initMapOSM, setListener and setTimer all
        // use, so it must run first.
        init();
        initMapOSM();
        setListener();
        setTimer();
        // Starts location collection keyed by the trip id; the same id is later passed to
        // LocationCacheReader when the trip is closed.
        LocationCollector.getInstance().start(this,trip.getTripId());
    }

    @SuppressLint("MissingPermission")
    private void requestCurrentLocation() {
        // This is a one-shot request. The callback removes itself after the first non-null fix; a
        // new request or onDestroy removes one still waiting. A null looper delivers callbacks on
        // the calling thread's looper.
        if (mLocationCallback != null)
            mLocationProvider.removeLocationUpdates(mLocationCallback);
        // A default LocationRequest is used; the new callback is stored in the field before the
        // request is sent, so a later call can remove it.
        mLocationProvider.requestLocationUpdates(new LocationRequest(), mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Results without a last location are ignored, and the request stays active until
                // a real fix comes in.
                if (locationResult.getLastLocation() != null) {
                    onLocationChanged(locationResult.getLastLocation());
                    mLocationProvider.removeLocationUpdates(this);
                }
            }
        }, null);

    }

    private void setTimer() {

        // Back-dates the start by the duration already recorded for the trip, so a reopened screen
        // keeps counting. If getDuration returns 90000, startTime is now minus 90000, and the
        // first tick passes about 90000 ms to TripDurationInfo.
        final Long startTime = trip.getDuration() != null ?
                (System.currentTimeMillis() - trip.getDuration()) : System.currentTimeMillis();

        handler = new Handler();
        // Updates the trip clock and checks whether the trip has been ended elsewhere
        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                long duration = System.currentTimeMillis() - startTime;
                TripDurationInfo info = new TripDurationInfo(duration);
                // Locale.US keeps the digits ASCII whatever the device locale is, and %02d pads
                // each field to two digits, so 5 seconds shows as "05".
                TimeCounter.setText(String.format(Locale.US, "%02d:%02d:%02d", info.getHour(), info.getMinutes(), info.getSeconds()));
                circleProgressView.setValue(info.getTripProgress());
                tripCount.setText("" + info.getTripCount());
                // The runnable reposts itself every 100 ms until onDestroy removes it, so the
                // trip-end check below also runs ten times a second.
                handler.postDelayed(this, 100);

                // The trip-end value is stored by saveTripLocations after a successful upload; it
                // holds the id of the trip that ended.
                String tripEnd = new SharedPreference(RentingActivity.this).getTripEnd();
                if (tripEnd != null) {
                    // The payment screen gets a new trip object that carries only the id.
                    _ModelTrip trip = new _ModelTrip();
                    trip.setTripId(tripEnd);
                    PageHandler.getInstance().PeymentTripActivity(RentingActivity.this, trip);
                    // Clearing the value before finishing stops the tick that was already reposted
                    // above from opening the payment screen a second time before onDestroy removes
                    // it.
                    new SharedPreference(getApplicationContext()).setTripEnd(null);
                    finish();
                }
            }
        }, 0);
    }

    private void setListener() {
        i_btn_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the failure report screen with the given key and a false flag.
                PageHandler.getInstance().FailureReport(RentingActivity.this,
                        "BUNDLE_EXTRA_FAILURE_REPORT_BIKE", false);
            }
        });
        i_btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with a fixed support number; the user still has to place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02100000000", null));
                startActivity(intent);

            }
        });
        forceLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the confirm dialog is already open, so taps in quick
                // succession cannot open several dialogs.
                if (!isForceLockButtonClickable())
                    return;
                setForceLockButtonClickable(false);
                forceLockClicked = true;
                popupForceLock();
            }
        });
        osmLicenseTextView.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.openstreetmap.org/copyright"));
            startActivity(i);
        });
    }

    private void popupForceLock() {
        complexDialog dialog = new complexDialog(this);
        // Shows the force-lock guide from Constants in a dialog that cannot be cancelled; the
        // guide content and button title are fixed.
        dialog.setBtnTitle("\u062a\u0627\u06cc\u06cc\u062f")
                .SetPopupItem(Constants.getForceLockGuide())
                .setActiveOnLast(true)
                .setCancelable(false)
                .setOnDialogActionListener(new complexDialog.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        // Confirming releases the tap guard and then starts the lock check.
                        setForceLockButtonClickable(true);
                        dialog.dismiss();
                        closeCheck();
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only releases the tap guard; the lock is not queried.
                        setForceLockButtonClickable(true);
                        dialog.dismiss();
                    }
                })
                .build();
    }

    boolean isForceLockButtonClickable() {
        // The flag is the inverse of clickability: true means a dialog is open and taps are
        // refused.
        return !forceLockClicked;
    }

    void setForceLockButtonClickable(boolean enable) {
        forceLockClicked = !enable;
    }

    private void closeCheck() {
        // The button is disabled before the lock is queried, so a second query cannot start while
        // one is running; each outcome except IS_LOCK re-enables it.
        setButtonDisable();
        // BleV21 is used on API 21 (Lollipop) and above, Ble on older devices.
        BaseBluetooth baseBluetooth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new BleV21() : new Ble();
        // The protocol is built with ACTION_QUERY, so the lock is only asked for its state; the
        // reply decides whether the trip is closed.
        lockManager = new LockManager(RentingActivity.this, baseBluetooth,
                new ProtocolManager(
                        new SharedPreference(this).getUserId(),
                        trip.getLockSerial(),
                        "000000",
                        ProtocolManager.ActionEnum.ACTION_QUERY), trip.getLockMac(), new LockManager.ResultCallback() {
            @Override
            public void onProcessResult(final ProtocolManager.ProcessResultEnum processResultEnum) {
                AnalyticsHelper.getInstance().logLockResult(RentingActivity.class, trip.getLockSerial(), processResultEnum.name());
                // The toasts are posted through runOnUiThread, so they run on the UI thread
                // whichever thread delivers the callback; setButtonEnable posts itself in the same
                // way.
                if (processResultEnum == ProtocolManager.ProcessResultEnum.IS_OPEN) {
                    setButtonEnable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.Lock_is_open), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (processResultEnum == ProtocolManager.ProcessResultEnum.IS_LOCK) {
                    // A locked bike is the only result that moves on to ending the trip; the
                    // button stays disabled while the server request runs.
                    CloseTrip();
                } else if (processResultEnum == ProtocolManager.ProcessResultEnum.ERROR_TIME_OUT) {
                    setButtonEnable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Logs a second analytics entry, prefixed "timeout:", besides the one
                            // logged on entry.
                            AnalyticsHelper.getInstance().logLockResult(RentingActivity.class, trip.getLockSerial(), "timeout:" + processResultEnum.name());
                            Toast.makeText(getApplicationContext(), getString(R.string.lock_communication_error), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (processResultEnum == ProtocolManager.ProcessResultEnum.ERROR_COMMAND) {
                    setButtonEnable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsHelper.getInstance().logLockResult(RentingActivity.class, trip.getLockSerial(), "error command:" + processResultEnum.name());
                            Toast.makeText(getApplicationContext(), getString(R.string.lock_communication_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

            @Override
            public void onProcessFail(final ProtocolManager.ProcessFailEnum failEnum) {
                // Each failure is logged and re-enables the button before any message is chosen.
                AnalyticsHelper.getInstance().logLockFail(RentingActivity.class, trip.getLockSerial(), failEnum.name());
                setButtonEnable();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage;
                        switch (failEnum) {
                            case STRANGE_ERROR:
                                errorMessage = getString(R.string.lock_communication_error);
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                break;
                            // This case shows no message.
                            case STRANGE_ERROR_DEVICE_FOUND_LATELY:
                                break;
                            case DEVICE_NOT_SUPPORT_BLUETOOTH:
                                errorMessage = getString(R.string.device_not_support_bluetooth);
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                break;
                            case BLUETOOTH_START_ERROR:
                            // These four Bluetooth failures share one message.
                            case BLUETOOTH_STOP_ERROR:
                            case RESULT_BLUETOOTH_SERVICE_DISCOVERY_FAIL:
                            case RESULT_BLUETOOTH_CONNECTION_FAIL:
                                errorMessage = getString(R.string.bluetooth_connection_fail);
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                break;
                            case RESULT_DEVICE_NOT_FOUND:
                                errorMessage = getString(R.string.device_not_found);
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                errorMessage = getString(R.string.lock_communication_error);
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Starts the lock process. The Bluetooth receiver uses this manager's inited and isStarted
        // flags, so it only acts after a lock check has begun.
        lockManager.init();
    }

    private void CloseTrip() {
        // Closing needs a fix. Without one, the user only sees the location-not-found toast.
        if (location != null) {
            ModelEndTrip tripModel = new ModelEndTrip();
            // Coordinates are sent as decimal strings made by String.valueOf.
            tripModel.setLatitude(String.valueOf(location.getLatitude()));
            tripModel.setLongitude(String.valueOf(location.getLongitude()));
            tripModel.setTripId(trip.getTripId());
            // Sends the end-trip request with the stored user token; success goes on to
            // readSavedLocationsCache.
            getService().endTrip(new SharedPreference(RentingActivity.this).getUserToken(), tripModel).enqueue(new ApiCallback<_ModelSuccessResult>(RentingActivity.this) {
                @Override
                public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response) {
                    // Only respcode "0000" goes on to upload the cached locations. Any other code
                    // re-enables the button and shows the server's description, or a server error
                    // when there is no body.
                    if (response.body() != null && "0000".equals(response.body().getRespcode())) {
                        readSavedLocationsCache();
                    } else {
                        setButtonEnable();
                        Toast.makeText(getApplicationContext(), response.body() != null ? response.body().getRespdesc() : getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                    // A network failure re-enables the button so the user can try closing again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setButtonEnable();
                            Toast.makeText(getApplicationContext(), getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void readSavedLocationsCache() {
        // Shows the custom toast view before the cached locations are read and uploaded.
        showCustomToast();
        LocationCacheReader cacheReader = new LocationCacheReader(this, trip.getTripId());
        // The cached location data for this trip id is passed from the listener to
        // saveTripLocations.
        cacheReader.read(new LocationCacheReader.onReadListener() {
            @Override
            public void onRead(_ModelTripLocationData data) {
                saveTripLocations(data);
            }
        });
    }

    private void saveTripLocations(_ModelTripLocationData data) {
        // Uploads the trip's location data with the user token; the reply decides whether the
        // trip-end steps run.
        Call<OperationResult<Void>> call = getService().saveTripLocations(new SharedPreference(RentingActivity.this).getUserToken(), data);
        // Held weakly so the callbacks can check whether the activity is still reachable before
        // they show toasts.
        WeakReference weakReferenceContext = new WeakReference<>(this);
        call.enqueue(new ApiCallback<Void>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<Void>> call, Response<OperationResult<Void>> response) {
                // Any HTTP response re-enables the button, whether or not the upload was accepted.
                setButtonEnable();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response.body().getRespcode().equals("0000")) {
                        // On success: broadcast that the trip ended, delete the cache file, store
                        // the trip id as ended and clear the started trips. The stored id is
                        // picked up by the timer within about 100 ms, which opens the payment
                        // screen and finishes.
                        BroadcastManager.getInstance().sendTripEndBroadcast(RentingActivity.this);
                        // The cache file sits in the app cache directory and is named after the
                        // trip id with a ".bdood" suffix.
                        File tempLocationFile = new File(getCacheDir(), trip.getTripId() + ".bdood");
                        tempLocationFile.delete();
                        new SharedPreference(RentingActivity.this).setTripEnd(trip.getTripId());
                        new SharedPreference(RentingActivity.this).clearStartedTrips();
                    } else {
                        // A non-"0000" code shows the server's description and leaves the trip
                        // open.
                        if (weakReferenceContext.get() != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), response.body().getRespdesc(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } else {
                    setButtonEnable();
                    if (weakReferenceContext.get() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<Void>> call, Throwable t) {
                // The button is re-enabled and the connection error shown only while the activity
                // is still referenced.
                if (weakReferenceContext.get() != null) {
                    setButtonEnable();
                    Toast.makeText(getApplicationContext(), getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showCustomToast() {
        View view = getLayoutInflater().inflate(R.layout.toast_custom_view, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // Places the toast at the top of the screen, offset 100 pixels down.
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.show();
    }

    private void setButtonDisable() {
        // Posted to the UI thread because lock callbacks call this method too; the button shows a
        // wait text and the passive grey style.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceLock.setEnabled(false);
                forceLock.setText(R.string.pleaseWait);
                forceLock.setTextColor(getResources().getColor(R.color.bdoodGray3));
                forceLock.setBackgroundResource(R.drawable.bdood_rect_fill_white_rounded_passive1);
            }
        });

    }

    private void setButtonEnable() {
        // Restores the active orange style and the submit text; posted to the UI thread for the
        // same reason as setButtonDisable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceLock.setEnabled(true);
                forceLock.setText(R.string.submit_force_lock);
                forceLock.setTextColor(getResources().getColor(R.color.bdoodWhite));
                forceLock.setBackgroundResource(R.drawable.bdood_rect_fill_orange_rounded_active);
            }
        });
    }

    private void init() {
        mMapView = findViewById(R.id.mapView);
        forceLock = findViewById(R.id.forceLock);
        // The force-lock button stays disabled until removeTipsTutorial runs, either at once below
        // or when the user dismisses the tips.
        forceLock.setEnabled(false);
        i_btn_service = findViewById(R.id.i_btn_service);
        FindLocation = findViewById(R.id.FindLocation);
        i_btn_support = findViewById(R.id.i_btn_support);
        i_myLocation = findViewById(R.id.imgView_myLocation);
        TimeCounter = findViewById(R.id.TimeCounter);
        tripCount = findViewById(R.id.tripCount);
        // The client behind requestCurrentLocation; onDestroy also uses it to remove a request
        // still waiting.
        mLocationProvider = new FusedLocationProviderClient(this);
        tipsTutorialRootView = findViewById(R.id.tips_root_view);
        rootViewTex1 = findViewById(R.id.rootviewText1);
        rootViewTex2 = findViewById(R.id.rootviewText2);
        rootViewTex3 = findViewById(R.id.rootviewText3);
        arrowDown = findViewById(R.id.arrowDown);
        gotItText = findViewById(R.id.gotItText);
        osmLicenseTextView = findViewById(R.id.txtView_osmLicense);
        // The tutorial is always set up first and then hidden at once if the stored count is 2 or
        // more.
        startTipsTutorial();
        if (new SharedPreference(this).getTipsTutorialCount() >= 2) {
            removeTipsTutorial();
        }
    }

    private void startTipsTutorial() {
        gotItText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTipsTutorial();
                // Dismissing the tips also shows the my-location button.
                i_myLocation.setVisibility(View.VISIBLE);
            }
        });
        // The arrow moves 50 pixels down and back, each way taking 500 ms, and repeats until
        // removeTipsTutorial clears the animation.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 50);
        animate.setDuration(500);
        animate.setRepeatCount(Animation.INFINITE);
        animate.setRepeatMode(Animation.REVERSE);
        arrowDown.startAnimation(animate);
    }

    private void removeTipsTutorial() {
        tipsTutorialRootView.setVisibility(View.GONE);
        rootViewTex1.setVisibility(View.GONE);
        rootViewTex2.setVisibility(View.GONE);
        rootViewTex3.setVisibility(View.GONE);
        gotItText.setVisibility(View.GONE);
        arrowDown.clearAnimation();
        arrowDown.setVisibility(View.GONE);
        // Enabling the force-lock button here is what makes it usable after the tutorial is gone.
        forceLock.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The overlay's own GPS tracking runs only while the screen is in the foreground; onPause
        // turns it off again.
        mLocationOverlay.enableMyLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        mLocationOverlay.disableMyLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; this runs even when onCreate returned early
        // after a bad trip extra.
        unregisterReceiver(mReceiver);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (mLocationCallback != null)
            mLocationProvider.removeLocationUpdates(mLocationCallback);
    }

    private void initMapOSM() {
        final Context context = activity.getApplicationContext();
        // osmdroid reads its settings from the default shared preferences, and this has to happen
        // before the map loads tiles.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);

        IMapController mapController = mMapView.getController();
        // Starts at zoom 12 on a fixed point; the first location fix later re-centres the map at
        // zoom 16.
        mapController.setZoom(12);
        GeoPoint startPoint = new GeoPoint(35.711714, 51.392560);
        mapController.setCenter(startPoint);

        // The overlay draws the user's GPS position and keeps the map following it.
        this.mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), mMapView);
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableFollowLocation();
        mMapView.getOverlays().add(this.mLocationOverlay);
        mMapView.setMultiTouchControls(true);

        // With permissions already granted the location steps run now; otherwise
        // onRequestPermissionsResult runs them after the user answers.
        if (checkPermissions()) {
            doPageFunctions();
        }

        // Parkings are loaded whatever the permission result is.
        findParkings();

        // The service area polygon is drawn 1500 ms after map setup, using the stroke and fill
        // colours from resources.
        new Handler().postDelayed(()->{
            MapHelper.createArea(activity, mMapView,
                    getResources().getColor(R.color.map_polygon_stroke_color),
                    getResources().getColor(R.color.map_polygon_fill_color));

        },1500);

    }

    private boolean checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Only ask for these permissions on runtime when running Android 6.0 or higher
            return true;
        } else {
            // Only permissions not yet granted are requested; request code 1002 matches the check
            // in onRequestPermissionsResult.
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };

            List<String> permissionNeeded = new ArrayList<>();

            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionNeeded.add(p);
                }
            }
            if (!permissionNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionNeeded.toArray(new String[permissionNeeded.size()]), 1002);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, for example from an interrupted request, is ignored and shows no
        // dialog.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Only the first result is read. With both permissions missing the request order is
        // coarse, then fine, so grantResults[0] is the coarse result; with only fine missing it is
        // the fine result.
        if (requestCode == 1002)
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                doPageFunctions();
            else
                openPopUpNeedLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 1003 is used by both settings dialogs, so returning from either rechecks fine
        // location permission, whatever the result code is.
        if (requestCode == 1003)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                doPageFunctions();
            } else {
                openPopUpNeedLocation();
            }
    }

    private void openPopUpNeedLocation() {
        // A new dialog is built only when none is showing, so repeated denials do not stack
        // dialogs.
        if (LocationDialog == null || !LocationDialog.getDialog().isShowing()) {
            LocationDialog = new SimpleDialogWrapper(this);
            LocationDialog.setText(getResources().getString(R.string.no_gps_access))
                    .setBtnTitle(getResources().getString(R.string.location_settings))
                    .setCancelable(false)
                    .setImageResource(R.drawable.bdood_bike)
                    .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                        @Override
                        public void onButtonClick(View view) {
                            // Opens this app's system settings page, where the user can grant
                            // location permission; the return is handled under code 1003.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivityForResult(intent, 1003);
                            overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                            LocationDialog.getDialog().dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling closes the whole task, since the screen cannot work
                            // without location.
                            finishAffinity();
                        }
                    })
                    .show();
        }
    }

    private void openPopUpNeedGps() {
        if (GpsDialog == null || !GpsDialog.getDialog().isShowing()) {
            GpsDialog = new SimpleDialogWrapper(this);
            GpsDialog.setText(getResources().getString(R.string.no_gps))
                    .setBtnTitle(getResources().getString(R.string.location_settings))
                    .setCancelable(false)
                    .setImageResource(R.drawable.bdood_bike)
                    .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                        @Override
                        public void onButtonClick(View view) {
                            // Opens the system location settings; coming back rechecks permission
                            // under code 1003.
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1003);
                            overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                            GpsDialog.getDialog().dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishAffinity();
                        }
                    })
                    .show();
        }
    }

    private void checkgpsEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // A provider check that throws counts as GPS disabled, so the dialog is shown.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        if (!gps_enabled) {
            openPopUpNeedGps();
        }
    }

    private void doPageFunctions() {

        checkgpsEnable();

        // The my-location button is wired only with fine permission, but a one-shot fix is
        // requested either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            i_myLocation.setVisibility(View.VISIBLE);
            i_myLocation.setOnClickListener(view -> requestCurrentLocation());
        }
        requestCurrentLocation();
    }

    private void onLocationChanged(Location location) {
        if (location != null) {
            this.location = location;
            // The first fix jumps straight to zoom 16; later fixes, such as from the my-location
            // button, animate to zoom 17 with a speed of 5.
            if (_isFirstCall) {
                mMapView.getController().setZoom(16.0);
                mMapView.getController().setCenter(new GeoPoint(this.location.getLatitude(), this.location.getLongitude()));
                _isFirstCall = false;
            } else {
                mMapView.getController().animateTo(new GeoPoint(this.location.getLatitude(), this.location.getLongitude()), 17.0, 5L);
            }
            try {
                // A fix shows location works, so a GPS prompt still on screen is closed; errors
                // from the dialog wrapper are ignored.
                if (GpsDialog != null && GpsDialog.getDialog().isShowing()) {
                    GpsDialog.getDialog().dismiss();
                }
            } catch (Exception e) {
            }

            // Once a fix exists, the locating placeholder is swapped for the force-lock button.
            FindLocation.setVisibility(View.GONE);
            forceLock.setVisibility(View.VISIBLE);
        }
    }

    // Restarts or resets the lock connection when Bluetooth is switched on or off
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other states, such as turning on or turning off, are ignored.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Turning Bluetooth off marks the manager as not initialised and tells it
                        // about the change, so it is not left using a closed adapter.
                        if (lockManager != null && lockManager.inited) {
                            lockManager.inited = false;
                            lockManager.changeBluetoothState();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Turning Bluetooth back on starts the manager again if it is not already
                        // running.
                        if (lockManager != null && !lockManager.isStarted) {
                            lockManager.start();
                        }
                        break;
                }
            }

        }
    };

    private void findParkings() {

        ApiProvider.getInstance().getApiService()
                .findParkings(new SharedPreference(RentingActivity.this).getUserToken())
                .enqueue(new ApiCallback<_ModelFindParking>(RentingActivity.this) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelFindParking>> call,
                                              Response<OperationResult<_ModelFindParking>> response) {
                        // Markers are added only for respcode "0000"; other codes are ignored and
                        // are not retried.
                        if ("0000".equals(response.body().getRespcode()))
                            onParkingsFound(response.body().getResult().getParkings());
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelFindParking>> call,
                                             Throwable t) {
                        // Only network or call failures are retried, and only while the attempt
                        // counter stays under 10.
                        if (mParkingFindAttempts++ < 10)
                            findParkings();
                    }
                });

    }

    private void onParkingsFound(List<_ModelParking> parkings) {
        for (_ModelParking p : parkings) {
            // Latitude and longitude arrive as strings and are parsed to doubles.
            GeoPoint point = new GeoPoint(Double.valueOf(p.getLatitude()).doubleValue(),
                    Double.valueOf(p.getLongitude()).doubleValue());
            Marker marker = new Marker(mMapView);
            marker.setPosition(point);
            marker.setIcon(getResources().getDrawable(R.drawable.marker_parking));
            marker.setOnMarkerClickListener(null);
            // Anchors the icon at its bottom centre so the pin tip marks the parking spot.
            marker.setAnchor(0.5f, 1.0f);
            // Clicking a marker closes its info window and returns false.
            marker.setOnMarkerClickListener((marker1, mapView) -> {
                marker1.closeInfoWindow();
                return false;
            });
            mMapView.getOverlays().add(marker);
            // The map is redrawn after each marker is added.
            mMapView.invalidate();
        }
    }

}
