/*
 * Shows one finished trip: its figures in text views and its start and end points as markers on an
 * osmdroid map. The trip id and end time arrive as intent extras. The end time becomes the toolbar
 * title, and the id is sent to the service with the stored user token. A successful reply goes
 * through onTripDetailResponse, which stores the trip, fills the texts, replaces any markers and
 * zooms to the two points; a failure shows a SimpleDialog instead. onResume and onPause forward to
 * the MapView so it follows the activity lifecycle. init must run before initMapOSM, which uses
 * the bound MapView.
 */
package ir.belremex.bdood.presenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.MapHelper;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetTripDetail;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.view.dialog.SimpleDialog;

import java.util.Arrays;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

import retrofit2.Call;
import retrofit2.Response;

public class TripHistoryDetailActivity extends BaseActivity
{
    TextView callery_value, distance_value, carbon_value, time_value, amount_value, txt_ended_at,
            osmLicenseTextView;
    _ModelTrip trip;
    Activity activity;

    /**
     * Null until init binds it; onTripDetailResponse checks it before drawing.
     */
    private MapView mMapView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        init();
        initMapOSM();
        // The title is the raw end-time text taken from the extras.
        setToolbarTitle(getExtraTripEndTime());
        requestTripDetails();
        setListener();
        activity = this;
    }

    private String getExtraTripId()
    {
        // Null when the extra is missing; the value is sent unchanged in the request.
        return getIntent().getStringExtra("extra_trip_id");
    }

    private String getExtraTripEndTime()
    {
        return getIntent().getStringExtra("extra_trip_end_time");
    }

    private void setListener()
    {
        osmLicenseTextView.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/copyright"));
            startActivity(browserIntent);
        });
    }

    private void setTripData()
    {
        // Guards against calls made before any trip has arrived.
        if (trip != null)
        {
            callery_value.setText(trip.getCalorie().toString());
            carbon_value.setText(trip.getCarbon().toString());
            distance_value.setText(trip.getDistance().toString());
	        // The duration is in milliseconds. Dividing as a double and then rounding up gives
	        // whole minutes, so 61000 ms becomes 1.0167 and shows 2.
	        double durationInMinutesInAccurate = (double) trip.getDuration().intValue() / (1000 * 60);
	        int durationInMinutes = (int) Math.ceil(durationInMinutesInAccurate);
	        time_value.setText(durationInMinutes + "");
            // The amount is followed by a currency unit label.
            amount_value.setText(trip.getTotalAmount().toString() + " ریال");
            txt_ended_at.setText("تاریخ پایان سفر " + trip.getEndTime());
        }
    }

    private void init()
    {
        mMapView = findViewById(R.id.map);

        callery_value = findViewById(R.id.callery_value);
        carbon_value = findViewById(R.id.carbon_value);
        distance_value = findViewById(R.id.distance_value);
        time_value = findViewById(R.id.time_value);
        amount_value = findViewById(R.id.total_amount_value);
        txt_ended_at = findViewById(R.id.txt_ended_at);
        osmLicenseTextView = findViewById(R.id.txtView_osmLicense);
    }

    private void initMapOSM()
    {
        // Standard OpenStreetMap tiles, with pinch zoom on and the built-in zoom buttons off.
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);
        IMapController mapController = mMapView.getController();
        mapController.setZoom(12);
        // A fixed starting view at zoom 12. It stays until a trip's points replace it by zooming
        // to their bounds.
        GeoPoint startPoint = new GeoPoint(35.756176, 51.319977);
        mapController.setCenter(startPoint);

        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(this, mMapView);
        mRotationGestureOverlay.setEnabled(true);
        mMapView.setMultiTouchControls(true);
        // Adds two-finger rotation of the map.
        mMapView.getOverlays().add(mRotationGestureOverlay);

        // Applies a trip loaded earlier. The request callback also calls onTripDetailResponse when
        // the details come back.
        if (trip != null)
            onTripDetailResponse(trip);

        // After 1500 ms, MapHelper.createArea draws the area with the stroke and fill colours from
        // resources. The no-argument Handler posts to the looper of the thread running onCreate.
        new Handler().postDelayed(() -> MapHelper.createArea(TripHistoryDetailActivity.this, mMapView, getResources().getColor(R.color.map_polygon_stroke_color),
                getResources().getColor(R.color.map_polygon_fill_color)), 1500L);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The MapView must get the same resume and pause calls as its activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    private void requestTripDetails()
    {
        ModelGetTripDetail tripReq = new ModelGetTripDetail();
        // The id from the extras is the only key of the request.
        tripReq.setTripId(getExtraTripId());

        String token = new SharedPreference(this).getUserToken();

        getService().getTripDetails(token, tripReq)
                .enqueue(new ApiCallback<_ModelTrip>(this)
                {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelTrip>> call, Response<OperationResult<_ModelTrip>> response)
                    {
                        OperationResult<_ModelTrip> body = response.body();
                        // A missing body, such as after an HTTP error status, is shown as the
                        // generic server error.
                        if (body != null)
                        {
                            // "0000" marks success; any other code shows the service's own
                            // description.
                            if (body.getRespcode().equals("0000"))
                                onTripDetailResponse(response.body().getResult());
                            else
                                onTripDetailFailure(body.getRespdesc());
                        } else
                            onTripDetailFailure(getString(R.string.server_error));
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelTrip>> call, Throwable t)
                    {
                        // No reply at all, such as after a network failure, gets the connection
                        // error text.
                        onTripDetailFailure(getString(R.string.connection_error));
                    }
                });
    }

    private void onTripDetailResponse(_ModelTrip _trip)
    {
        // Stored before setTripData, which reads the field rather than the argument.
        trip = _trip;
        setTripData();

        if (mMapView != null)
        {
            // Only markers already on the map are removed; the rotation gesture overlay and the
            // area polygon stay.
            for (int i = mMapView.getOverlays().size() - 1; i >= 0; i--)
                if (mMapView.getOverlays().get(i) instanceof Marker)
                    mMapView.getOverlays().remove(i);
            GeoPoint start = new GeoPoint(Double.valueOf(trip.getStartLatitude()).doubleValue(),
                    Double.valueOf(trip.getStartLongitude()).doubleValue());

            GeoPoint end = new GeoPoint(Double.valueOf(trip.getEndLatitude()).doubleValue(),
                    Double.valueOf(trip.getEndLongitude()).doubleValue());

            Marker marker = new Marker(mMapView);
            marker.setPosition(start);
            marker.setIcon(getResources().getDrawable(R.drawable.marker_start));
            marker.setOnMarkerClickListener(null);
            // Centred horizontally with the bottom edge on the point, so the tip of the pin marks
            // the location.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            // A tap closes any open info window of the tapped marker.
            marker.setOnMarkerClickListener((marker1, mapView) -> {
                marker1.closeInfoWindow();
                return false;
            });

            Marker endMarker = new Marker(mMapView);
            endMarker.setPosition(end);
            endMarker.setIcon(getResources().getDrawable(R.drawable.marker_end));
            endMarker.setOnMarkerClickListener(null);
            endMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            endMarker.setOnMarkerClickListener((marker1, mapView) -> {
                marker1.closeInfoWindow();
                return false;
            });

            // Added after the rotation overlay, so the markers are drawn above it.
            mMapView.getOverlays().add(marker);
            mMapView.getOverlays().add(endMarker);

            // A box spanning both points; when start and end are equal it collapses to a single
            // point.
            final BoundingBox tripBound = BoundingBox.fromGeoPoints(Arrays.asList(start, end));
            // Animated zoom to the box with no border and a maximum zoom level of 15, so close
            // points don't zoom in too far; the animation takes 25 ms.
            mMapView.zoomToBoundingBox(tripBound, true, 0, 15.0, 25L);

            // Forces a redraw so the new markers show at once.
            mMapView.invalidate();
        }
    }

    private void onTripDetailFailure(String message)
    {
		// A one-button dialog with the given message and a general error image; it doesn't close
		// this screen.
		SimpleDialog dialog = new SimpleDialog(this);
		dialog.setMessage(message);
		dialog.setImageRes(R.drawable.popupgeneralerror);
		dialog.setButtonTxt(getString(R.string.got_it));
		dialog.show();
    }
}
