/*
 * Shows a map of nearby bikes and parkings and starts the bike rental flow from it. onCreateView
 * binds the views, loads osmdroid settings and sets up an OpenStreetMap view with a location
 * overlay. Once location permission and GPS are in place, doPageFunctions asks for a one-shot
 * fused location fix and wires the map's touch and scroll listeners. Each fix, and each touch
 * release, sends a map point to the findeMapDetails service and redraws the bike markers, which
 * overlayMarkers tracks so they can be replaced; parkings are fetched once, with retries, and
 * never removed. The scan button checks suspension, camera permission, unpaid trips and the
 * renting guide before it opens GetBikeNumberActivity, while dialogs reach system settings and
 * come back through request codes 1002, 1003 and 1004.
 */
package ir.belremex.bdood.presenter.fragment.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.MapHelper;
import ir.belremex.bdood.model.entity.networkRecive.ModelLatLng;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelFindMapDetails;
import ir.belremex.bdood.model.entity.networkSend._ModelFindParking;
import ir.belremex.bdood.model.entity.networkSend._ModelParking;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelVehicle;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.utility.Constants;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.BaseActivity;
import ir.belremex.bdood.presenter.activity.GetBikeNumberActivity;
import ir.belremex.bdood.presenter.activity.MainActivity;
import ir.belremex.bdood.presenter.activity.MapPreviewActivity;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.complexDialog;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the map, the pending location callback and the bike markers for the life of its view; the
 * hosting activity must be a BaseActivity, because getNearBikes casts to it.
 */
public class FragmentMain extends Fragment {

    View view;
    SimpleDialogWrapper LocationDialog;
    SimpleDialogWrapper GpsDialog;
    ImageView myLocation;
    Location UserLocation;
    ViewGroup container;
    Button btn_scan;
    LinearLayout progress;
    ProgressBar pin_progress;
    /**
     * True until the first location fix arrives; onLocationChanged uses it to jump straight to
     * that fix instead of animating, and onCreateView resets it.
     */
    private boolean _isFirstCall;
    ImageView centerPosition;
    // map
    private MapView mapView = null;
    private FusedLocationProviderClient mLocationProvider;
    /**
     * The one pending fused-location callback; requestCurrentLocation replaces it and
     * onDestroyView unregisters it.
     */
    private LocationCallback mLocationCallback;
    private Activity activity;
    /**
     * Counts failed findParkings calls; it is never reset, so the retry limit covers the whole
     * life of this fragment instance.
     */
    private int mParkingFindAttempts;
    /**
     * Only bike markers are kept here, so clearBikeMarkers removes them and leaves the location
     * overlay and the parking markers alone.
     */
    private List<Marker> overlayMarkers = new ArrayList<>();
    private TextView osmLicenseTextView;
    private MyLocationNewOverlay mLocationOverlay;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The order matters: init must bind mapView and the other views, and activity must be set,
        // before initMapOSM uses both.
        this.container = container;
        _isFirstCall = true;
        view = inflater.inflate(R.layout.fragment_main, container, false);
        init(view);
        activity = getActivity();
        initMapOSM();
        setListener();

        return view;
    }

    /**
     * start IMapController on initial location.
     */
    private void initMapOSM() {
        // osmdroid's Configuration is loaded from the default shared preferences before the map
        // draws or fetches any tiles.
        Context ctx = activity.getApplicationContext();
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        IMapController mapController = mapView.getController();
        // Zoom 12 on a fixed start point is only the view shown until onLocationChanged gets a
        // first fix and zooms in to 16.
        mapController.setZoom(12);
        GeoPoint startPoint = new GeoPoint(35.711714, 51.39256);
        mapController.setCenter(startPoint);

        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), mapView);
        mLocationOverlay.enableMyLocation();

        mapView.getOverlays().add(this.mLocationOverlay);

        // If a request was just sent, doPageFunctions is skipped here and runs later from
        // onRequestPermissionsResult (code 1002) or onActivityResult (code 1003).
        if (checkPermissions()) {
            doPageFunctions();
        }
        // Parkings are requested whether or not location permission is granted, since they do not
        // depend on the user's position.
        findParkings();
        // The area is drawn 1500 ms after map setup, posted on the handler of the thread running
        // onCreateView, unless the fragment has been removed by then.
        new Handler().postDelayed(() -> {
            if (!isAdded())
                return;
            MapHelper.createArea(activity, mapView,
                    getResources().getColor(R.color.map_polygon_stroke_color),
                    getResources().getColor(R.color.map_polygon_fill_color));
        }, 1500);
    }

    /**
     * check for the location permissions.
     */
    private boolean checkPermissions() {
        // Returns true when nothing is missing; otherwise it requests only the missing
        // permissions, so a later result array may have one entry or two.
        final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Do not need to check the permission
            return true;
        } else {
            final List<String> neededPermissions = new ArrayList<>();
            for (final String p : PERMISSIONS) {
                final int result = ContextCompat.checkSelfPermission(getActivity(), p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(p);
                }
            }
            if (!neededPermissions.isEmpty()) {
                // The request goes through the activity, so the 1002 result reaches this
                // fragment's onRequestPermissionsResult only if that activity passes it on.
                ActivityCompat.requestPermissions(getActivity(), neededPermissions.toArray(new String[neededPermissions.size()]), 1002);
                return false;
            } else {
                //permission already granted
                return true;
            }
        }
    }

    /**
     * Runs after location permission is confirmed and may run more than once, for example after
     * each return from settings; every run starts a new one-shot location request and replaces the
     * map listeners.
     */
    private void doPageFunctions() {

        // Only opens the GPS dialog when GPS is off; it does not stop the rest of this method, so
        // location is still requested with GPS off.
        checkgpsEnable();

        // Fine location is checked on its own because a grant of coarse location alone is enough
        // to reach this method from the 1002 result.
        if (mapView != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (getActivity() instanceof MainActivity || getActivity() instanceof MapPreviewActivity) {
                myLocation.setVisibility(View.VISIBLE);
            }
            requestCurrentLocation();
            myLocation.setOnClickListener(v -> requestCurrentLocation());

            mapView.setMapListener(new MapListener() {
                @Override
                public boolean onScroll(ScrollEvent event) {
                    // Scrolling brings back the centre pin at full opacity to mark the point that
                    // the next bike search will use.
                    centerPosition.setVisibility(View.VISIBLE);
                    centerPosition.setAlpha(1);
                    return false;
                }

                @Override
                public boolean onZoom(ZoomEvent event) {
                    return false;
                }
            });
            // Returning false leaves the touch event to MapView, so panning and zooming keep
            // working while the search runs on ACTION_UP.
            mapView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //screen touch is finished and bikes will be requested for the
                    // new center of the screen.
                    Location location = new Location("");
                    location.setLatitude(mapView.getMapCenter().getLatitude());
                    location.setLongitude(mapView.getMapCenter().getLongitude());
                    getNearBikes(location);
                }
                return false;
            });
        }


    }

    /**
     * Called with a fresh fix from requestCurrentLocation; a null location changes nothing.
     */
    private void onLocationChanged(Location location) {

        if (location != null) {
            // Only MainActivity gets the scan button shown here; init hides it for
            // MapPreviewActivity.
            if (btn_scan.getVisibility() == View.GONE && (getActivity() instanceof MainActivity)) {
                btn_scan.setVisibility(View.VISIBLE);
            }
            progress.setVisibility(View.GONE);
            // The first fix sets zoom 16 and centres at once; later fixes, such as taps on
            // myLocation, call animateTo with zoom 17 and a speed argument of 1.
            if (_isFirstCall) {
                mapView.getController().setZoom(16d);
                mapView.getController().setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                _isFirstCall = false;
            } else {
                mapView.getController().animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()), 17d, 1L);
            }
            UserLocation = location;
            try {
                // Wrapped so that a failure in getNearBikes, such as the BaseActivity cast, cannot
                // stop the GPS dialog from being dismissed below.
                getNearBikes(location);
            } catch (Exception ignored) {
            }
            try {
                // A fix proves location works, so an open GPS dialog is closed; exceptions here,
                // such as a missing dialog, are ignored.
                if (GpsDialog != null && GpsDialog.getDialog().isShowing()) {
                    GpsDialog.getDialog().dismiss();
                }
            } catch (Exception ignored) {
            }

        }


    }

    private void checkgpsEnable() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        // If isProviderEnabled throws, gps_enabled stays false and the GPS dialog opens.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled) {
            openPopUpNeedGps();
        }
    }

    private void init(View view) {
        // The fused provider client is created with the activity here, before any call to
        // requestCurrentLocation.
        mLocationProvider = new FusedLocationProviderClient(getActivity());
        centerPosition = view.findViewById(R.id.centerPosition);
        myLocation = view.findViewById(R.id.imgView_myLocation);
        btn_scan = view.findViewById(R.id.btn_scan);
        // In map preview the scan button stays hidden, and onLocationChanged only shows it for
        // MainActivity.
        if (getActivity() instanceof MapPreviewActivity) {
            btn_scan.setVisibility(View.GONE);
        }
        progress = view.findViewById(R.id.Progress);
        pin_progress = view.findViewById(R.id.pin_progress);
        mapView = view.findViewById(R.id.mapView);
        osmLicenseTextView = view.findViewById(R.id.txtView_osmLicense);
    }

    private void setListener() {
        btn_scan.setOnClickListener(v -> onScanClicked());
        osmLicenseTextView.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/copyright"));
            startActivity(browserIntent);
        });
    }

    /**
     * The checks run in a fixed order: suspension first, then camera permission, then unpaid
     * trips, then the renting guide. Only a user who passes all of them reaches
     * GetBikeNumberActivity.
     */
    private void onScanClicked() {
        SharedPreference pref = new SharedPreference(getActivity());
        if (pref.isUserSuspended()) {
            //user is suspended; cannot rent a bike.
            userSuspend(new SharedPreference(getActivity()).getRespDesc());
        } else if (!hasCameraPermission()) {
            // After a grant, onRequestPermissionsResult (code 1004) calls this method again, so
            // the flow resumes from the top.
            requestCameraPermission();
        } else if (pref.getSplash().getUnpaidTrips() != null && pref.getSplash().getUnpaidTrips().size() > 0) {
            //debt exists, show payment dialog.
            popupPayLastTrip(pref.getSplash().getUnpaidTrips().get(0));
        } else {
            //user cannot rent a bike unless accept rent guide.
            if (pref.shouldShowBikeGuide()) {
                guidePopup();
            } else {
                Intent intent = new Intent(getActivity(), GetBikeNumberActivity.class);
                // Started from the activity, so the 1100 result goes to the activity and not to
                // this fragment.
                getActivity().startActivityForResult(intent, 1100);
            }
        }
    }

    /**
     * request permission to use camera.
     */
    private void requestCameraPermission() {
        // Below Marshmallow nothing is requested, because camera permission is granted at install
        // time and hasCameraPermission already returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requested through the fragment, so the 1004 result comes back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    1004);

        }
    }

    /**
     * check if user permitted to use camera.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void popupPayLastTrip(_ModelTrip unpaidTrip) {
        // Cancelling does nothing; the button hands the unpaid trip to
        // PageHandler.PeymentTripActivity.
        new SimpleDialogWrapper(getActivity())
                .setText(getString(R.string.msg_pay_trip_dialog))
                .setBtnTitle(getString(R.string.payment))
                .setCancelable(true)
                .setImageResource(R.drawable.ic_pay_trip_dialog)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View v) {
                        PageHandler.getInstance().PeymentTripActivity(getActivity(), unpaidTrip);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            // Camera: on a grant the scan flow reruns; on a denial nothing happens and the user
            // must tap scan again.
            case 1004:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onScanClicked();
                }
                break;
            case 1002:
                // Only index 0 is checked; if both permissions were missing the array order is
                // coarse then fine, so index 0 is coarse and doPageFunctions checks fine itself.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doPageFunctions();
                } else {
                    openPopUpNeedLocation();
                }
                break;
        }
    }

    private void openPopUpNeedLocation() {

        // A new dialog is built only when none is showing, so repeated denials don't stack
        // dialogs.
        if (LocationDialog == null || !LocationDialog.getDialog().isShowing()) {
            LocationDialog = new SimpleDialogWrapper(getActivity());
            LocationDialog.setText(getResources().getString(R.string.no_gps_access))
                    .setBtnTitle(getResources().getString(R.string.location_settings))
                    .setCancelable(false)
                    .setImageResource(R.drawable.popupgeneralerror)
                    .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                        @Override
                        public void onButtonClick(View v) {
                            if (!isDetached()) {
                                // Opens this app's own settings page, with a package URI built
                                // from the activity's package name, so the user can grant location
                                // there.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                intent.setData(uri);
                                // Started from the fragment with code 1003, so onActivityResult
                                // here checks fine location again once the user comes back.
                                startActivityForResult(intent, 1003);
                                getActivity().overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                                LocationDialog.getDialog().dismiss();
                            }

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isDetached()) {
                                // Cancelling closes every activity in the task, since the map
                                // needs location permission.
                                getActivity().finishAffinity();
                            }
                        }
                    })
                    .show();
        }


    }

    private void openPopUpNeedGps() {
        // Skipped when the fragment is not attached, because building the dialog needs
        // getResources and getActivity.
        if (isAdded()) {
            if (GpsDialog == null || !GpsDialog.getDialog().isShowing()) {
                GpsDialog = new SimpleDialogWrapper(getActivity());
                GpsDialog.setText(getResources().getString(R.string.no_gps))
                        .setBtnTitle(getResources().getString(R.string.location_settings))
                        .setCancelable(false)
                        .setImageResource(R.drawable.bdood_bike)
                        .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                            @Override
                            public void onButtonClick(View v) {
                                if (isAdded()) {
                                    // Uses the same code 1003 as the permission dialog, so
                                    // onActivityResult reruns doPageFunctions, and checkgpsEnable
                                    // reopens this dialog if GPS is still off.
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1003);
                                    getActivity().overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                                    GpsDialog.getDialog().dismiss();

                                }
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (!isDetached()) {
                                    getActivity().finishAffinity();
                                }
                            }
                        })
                        .show();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Results that arrive while the fragment is not attached are ignored, since getActivity
        // may be null then.
        if (isAdded()) {
            switch (requestCode) {
                case 1003:

                    // Only the permission is checked here; GPS state is checked again by
                    // checkgpsEnable inside doPageFunctions.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        doPageFunctions();
                    } else {
                        openPopUpNeedLocation();
                    }
            }

        }
    }

    /**
     * Called on each location fix and each map touch release; each call sends one request and
     * replaces all bike markers when a successful response comes back.
     */
    public void getNearBikes(Location location) {

        ModelLatLng modelLatLng = new ModelLatLng();
        // Coordinates are sent as the decimal strings of the doubles, so a latitude of 35.7
        // becomes "35.7".
        modelLatLng.setLatitude(String.valueOf(location.getLatitude()));
        modelLatLng.setLongitude(String.valueOf(location.getLongitude()));

        // The pin spinner is hidden only on the success path below.
        pin_progress.setVisibility(View.VISIBLE);

        ((BaseActivity) getActivity()).getService().findeMapDetails(new SharedPreference(getActivity()).getUserToken(), modelLatLng).enqueue(new ApiCallback<_ModelFindMapDetails>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelFindMapDetails>> call, Response<OperationResult<_ModelFindMapDetails>> response) {
                // Success means HTTP 200 with respcode "0000"; other codes and network failures
                // leave the current markers on the map.
                if (response.code() == 200) {
                    if (response.body().getRespcode().equals("0000")) {
                        try {

                            pin_progress.setVisibility(View.GONE);

                            // Old bike markers are removed before drawing so that markers from
                            // several searches don't pile up.
                            clearBikeMarkers();
                            for (_ModelVehicle vehicle : response.body().getResult().getVehicles()) {
                                // Vehicle coordinates arrive as strings; a value that is not a
                                // number throws, and the catch below stops the loop, keeping the
                                // markers already added.
                                GeoPoint geoPoint = new GeoPoint(Double.valueOf(vehicle.getLatitude()), Double.valueOf(vehicle.getLongitude()));
                                Marker bikeMarker = new Marker(mapView);
                                bikeMarker.setPosition(geoPoint);
                                bikeMarker.setIcon(getResources().getDrawable(R.drawable.marker_bike));
                                bikeMarker.setOnMarkerClickListener(null);
                                // The anchor (0.5, 1) puts the bottom centre of the icon on the
                                // position, so the marker's tip points at the bike.
                                bikeMarker.setAnchor(0.5f, 1f);
                                // Replaces osmdroid's default marker click, which would open an
                                // info window, with one that closes it.
                                bikeMarker.setOnMarkerClickListener((marker, mapView) -> {
                                    marker.closeInfoWindow();
                                    return false;
                                });
                                mapView.getOverlays().add(bikeMarker);
                                mapView.invalidate();
                                // Recorded so that the next clearBikeMarkers call can remove
                                // exactly these markers.
                                overlayMarkers.add(bikeMarker);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelFindMapDetails>> call, Throwable t) {

            }
        });
    }

    private void clearBikeMarkers() {


        // The count logged covers all overlays, including the location overlay and parking
        // markers, not only bikes.
        Log.d("clearBikeMarkers", "clearBikeMarkers: " + mapView.getOverlays().size());

        for (Marker bikeMarker : overlayMarkers) {
            // Removed one by one through the overlay manager so that other overlays stay; clearing
            // the list afterwards keeps it in step with the map.
            mapView.getOverlayManager().remove(bikeMarker);
            mapView.invalidate();
        }
        overlayMarkers.clear();
    }

    /**
     * Returns the last fix handled by onLocationChanged, or null before the first one.
     */
    public Location getUserLocation() {
        return UserLocation;
    }

    private void userSuspend(String message) {

        new SimpleDialogWrapper(getActivity())
                .setText(message)
                .setBtnTitle(getResources().getString(R.string.accept))
                .setCancelable(false)
                .setImageResource(R.drawable.popupsuspended)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View v) {
                        // The tel URI is only passed to the dialer; the user still has to place
                        // the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.fromParts("tel", "02100000000", null));
                        startActivity(intent);
                        // The dialog is built again after dialing and after cancelling, so the
                        // suspension notice comes back each time it is closed.
                        userSuspend(message);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userSuspend(message);
                    }
                })
                .show();

    }

    private void guidePopup() {
        final complexDialog complexDialog = new complexDialog(getActivity());
        complexDialog.setBtnTitle("تایید")
                .setActiveOnLast(true)
                .setCancelable(true)
                .SetPopupItem(Constants.getRentingGuide())
                .setOnDialogActionListener(new complexDialog.onDialogAction() {
                    @Override
                    public void onButtonClick(View v) {
                        // The guide counter is raised only when the user confirms; cancelling
                        // leaves it unchanged, so shouldShowBikeGuide will still decide on the old
                        // count.
                        new SharedPreference(getActivity()).increaseBikeGuideCounter();
                        complexDialog.dismiss();
                        Intent intent = new Intent(getActivity(), GetBikeNumberActivity.class);
                        // The same navigation, with the same code 1100, as the last branch of
                        // onScanClicked.
                        getActivity().startActivityForResult(intent, 1100);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        complexDialog.dismiss();
                    }
                }).build();
    }

    private void findParkings() {
        // Uses the shared ApiProvider instead of the host activity's service, so it does not rely
        // on the host being a BaseActivity.
        ApiProvider.getInstance().getApiService().findParkings(
                new SharedPreference(getActivity()).getUserToken())
                .enqueue(new ApiCallback<_ModelFindParking>(getActivity()) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelFindParking>> call, Response<OperationResult<_ModelFindParking>> response) {

                        // HTTP 200 with respcode "0000" is treated as success. Both regular and
                        // virtual parkings are then drawn once, without tracking.
                        if (response.code() == 200 && "0000".equals(response.body().getRespcode())) {
                            onParkingsFound(response.body().getResult().getParkings());
                            onVirtualParkingsFound(response.body().getResult().getVietualParkings());
                        }

                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelFindParking>> call, Throwable t) {
                        //retry on failure, at most ten times
                        if (mParkingFindAttempts++ < 10) {
                            findParkings();
                        }
                    }
                });
    }

    /**
     * Parking markers are not added to overlayMarkers, so they stay on the map through every bike
     * refresh.
     */
    private void onParkingsFound(List<_ModelParking> parkingList) {

        for (_ModelParking parking : parkingList) {
            GeoPoint geoPoint = new GeoPoint(Double.valueOf(parking.getLatitude()), Double.valueOf(parking.getLongitude()));
            Marker parkingMarker = new Marker(mapView);
            parkingMarker.setPosition(geoPoint);
            parkingMarker.setIcon(getResources().getDrawable(R.drawable.marker_parking));
            parkingMarker.setOnMarkerClickListener(null);
            parkingMarker.setAnchor(0.5f, 1f);
            parkingMarker.setOnMarkerClickListener((marker, mapView) -> {
                marker.closeInfoWindow();
                return false;
            });
            mapView.getOverlays().add(parkingMarker);
            mapView.invalidate();
        }
    }

    /**
     * Same drawing as onParkingsFound, with the virtual parking icon.
     */
    private void onVirtualParkingsFound(List<_ModelParking> vietualPrkList) {
        for (_ModelParking parking : vietualPrkList) {
            GeoPoint geoPoint = new GeoPoint(Double.valueOf(parking.getLatitude()), Double.valueOf(parking.getLongitude()));
            Marker parkingmarker = new Marker(mapView);
            parkingmarker.setPosition(geoPoint);
            parkingmarker.setIcon(getResources().getDrawable(R.mipmap.ic_parking_virtual_forground));
            parkingmarker.setOnMarkerClickListener(null);
            parkingmarker.setAnchor(0.5f, 1f);
            parkingmarker.setOnMarkerClickListener((marker, mapView) -> {
                marker.closeInfoWindow();
                return false;
            });
            mapView.getOverlays().add(parkingmarker);
            mapView.invalidate();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestCurrentLocation() {
        // Asks for fused updates with a default LocationRequest and no Looper. The callback
        // removes itself after the first non-null fix, so each call is a one-shot request; every
        // tap on myLocation replaces one still waiting, and onDestroyView removes it.
        if (mLocationCallback != null)
            mLocationProvider.removeLocationUpdates(mLocationCallback);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A result without a fix keeps the callback registered, so it waits for the next
                // update.
                if (locationResult.getLastLocation() != null) {
                    onLocationChanged(locationResult.getLastLocation());
                    mLocationProvider.removeLocationUpdates(this);
                }
            }
        };
        mLocationProvider.requestLocationUpdates(new LocationRequest(), mLocationCallback, null);
    }

    /**
     * Public so that the host can block renting while a scan is under way; enableBtnScan undoes
     * it.
     */
    public void disableBtnScan() {
        btn_scan.setClickable(false);
        btn_scan.setEnabled(false);
    }

    public void enableBtnScan() {
        btn_scan.setClickable(true);
        btn_scan.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment lifecycle on to MapView and turns location tracking back on, since
        // onPause turned it off.
        mapView.onResume();
        mLocationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Turns location tracking in the overlay off while the fragment is not in the foreground.
        mLocationOverlay.disableMyLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters a request that is still waiting, so no fix arrives after the views are gone.
        if (mLocationCallback != null)
            mLocationProvider.removeLocationUpdates(mLocationCallback);
    }
}
