/*
 * Shows the cost and stats of a finished trip on an osmdroid map with start and end markers, and
 * lets the user pay for it. The trip arrives as JSON in an intent extra, and fillPage caches it as
 * the only unpaid trip before fetching payment details. The response to that fetch fills the
 * views, places the markers and binds the button listeners. When the wallet balance is enough,
 * payment goes through payRentAmount. Otherwise the portal URL opens and
 * mShouldRefreshPaymentDetail is set, so the next tap fetches the details again and retries
 * doPayment with them. The score conversion dialog can also settle or update the trip through
 * onPayWithScores.
 */
package ir.belremex.bdood.presenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.MapHelper;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetTripDetail;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelConvertToTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelPeyRentAmount;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripPayment;
import ir.belremex.bdood.model.entity.networkSend._ModelTripPaymentDetail;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.types.ScoreConvertType;
import ir.belremex.bdood.view.dialog.ScoreConvertDialog;

import java.text.NumberFormat;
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

public class PeymentTripActivity extends BaseActivity implements ScoreConvertDialog.ConvertListener{
    TextView callery_value ;
    TextView carbon_value ;
    TextView  distance_value;
    TextView time_value   ;
    TextView total_amount_value ;
    TextView amount_value ;
    TextView txt_started_at;
    Button submit_payment;
    View mScoreConvertBtn;

    /**
     * Assigned at the end of onCreate and read by the map area runnable that initMapOSM posts 1500
     * ms later, so it is set by the time that runnable runs.
     */
    private Activity activity;
    /**
     * Trip details from the latest successful payment-details response; null until the first
     * response arrives.
     */
    private _ModelTripPaymentDetail modelTripPaymentDetail ;
    ImageView i_btn_support ;
    private MapView mMapView;

    /**
     * True after the user has been sent to the portal, or told by the score dialog to use it. The
     * next tap on the pay button then fetches the details again instead of paying, and the fetch
     * callback clears the flag and calls doPayment.
     */
    private boolean mShouldRefreshPaymentDetail;
    TextView osmLicenseTextView;
    /**
     * Taken from the INPUT_FROM_WEB_ORDER extra, and replaced by the payment's order id whenever
     * the portal route is chosen.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peyment_trip);
        // Views must be bound and the map set up before the fetch starts, because the fetch
        // callback writes to both of them.
        init();
        initMapOSM();
        mShouldRefreshPaymentDetail = false;
        try  {
            requestTripData();
        }catch (Exception ex){
            finishAffinity();
        }
        try {
            // If the intent has no extras, the exception is caught here and orderId stays null.
            orderId = getIntent().getExtras().getString("INPUT_FROM_WEB_ORDER");
        }catch (Exception e){}

        activity = this;
    }
    /**
     * Parses the trip JSON from the BUNDLE_EXTRA_RENTING_TRIP_KEY extra and passes it to fillPage.
     * A missing extra or malformed JSON closes the whole task through finishAffinity. The pay
     * button also calls this after a portal visit to fetch the details again.
     */
    private void requestTripData() {
        try   {
            _ModelTrip modelTrip =
                    new Gson().fromJson(getIntent().getExtras().getString("BUNDLE_EXTRA_RENTING_TRIP_KEY"), _ModelTrip.class);
            fillPage(modelTrip) ;
        }catch (Exception ex){
            finishAffinity();
        }
    }

    /**
     * Called again on every successful detail fetch, so each lambda captures the newest
     * _ModelTripPayment and the pay button always acts on current amounts.
     */
    private void setListener(_ModelTripPayment tripPayment) {
        submit_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // After a portal visit the shown amounts may be stale, so the tap fetches fresh
                 // details first; the fetch callback then runs doPayment itself.
                 if (mShouldRefreshPaymentDetail)
                     requestTripData();
                 else
                    doPayment(tripPayment);
            }
        });
        mScoreConvertBtn.setOnClickListener(v -> {
            new ScoreConvertDialog(v.getContext(), this, ScoreConvertType.IN_TRIP).show();
        });

        i_btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02100000", null));
                startActivity(intent);
            }
        });
        osmLicenseTextView.setOnClickListener((view)->
        {

            Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.openstreetmap.org/copyright"));
                    startActivity(intent);

        } );


    }


    private void doPayment(_ModelTripPayment tripPayment) {
        // Cleared first so that a wallet payment does not keep a portal flag left over from an
        // earlier attempt.
        mShouldRefreshPaymentDetail = false;
        if(tripPayment.getHasEnoughBalance()) {
            payRentAmount(tripPayment.getTripDetails().getTripId());
        }  else {
            // pay through the web portal, then refresh the details on return
            mShouldRefreshPaymentDetail = true;
            // Records 2 as the payment origin in SharedPreference before the browser takes over.
            new SharedPreference(this).setPaymentOrigin(2);
            orderId = tripPayment.getOrderId().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(tripPayment.getUrl().toString()));
            startActivity(intent);

        }
    }


    /**
     * Both buttons are disabled while the request is in flight so the trip is not paid twice or
     * converted mid-payment. Any answer or a connection failure enables them again; a paid trip
     * closes the screen.
     */
    private void payRentAmount(String tripId) {
        submit_payment.setEnabled(false);
        mScoreConvertBtn.setEnabled(false);

        ModelGetTripDetail modelGetTripDetail = new ModelGetTripDetail();
        modelGetTripDetail.setTripId(tripId);
        String token = new SharedPreference(this).getUserToken();
        getService().payRentAmount(token, modelGetTripDetail).enqueue(new ApiCallback<_ModelPeyRentAmount>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelPeyRentAmount>> call, Response<OperationResult<_ModelPeyRentAmount>> response) {
                submit_payment.setEnabled(true);
                mScoreConvertBtn.setEnabled(true);
                if (response.body() != null) {
                    // Respcode "0000" takes the success path. The cached unpaid trip is dropped
                    // and the returned user info is stored before the task is closed and the main
                    // screen opened.
                    if ("0000".equals(response.body().getRespcode())) {
                        new SharedPreference(getApplicationContext()).RemoveUnpaidTrip();
                        new SharedPreference(getApplicationContext()).updateUserInfo(response.body().getResult().getUserInfo());
                        finishAffinity();
                        PageHandler.getInstance().MainActivity(PeymentTripActivity.this);

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().getRespdesc(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelPeyRentAmount>> call, Throwable t) {
                submit_payment.setEnabled(true);
                mScoreConvertBtn.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Replaces the cached splash's unpaid trip list with this one trip, so the cache holds it
     * until it is paid, then fetches the payment details. A non-200 code, a respcode other than
     * "0000" or a connection failure shows a toast and closes this screen.
     */
    private void fillPage(_ModelTrip modelTrip) {
        SharedPreference sharedPreference = new SharedPreference(this);
        _ModelConfigSplash _modelConfigSplash = sharedPreference.getSplash();
        _modelConfigSplash.getUnpaidTrips().clear();
        _modelConfigSplash.getUnpaidTrips().add(modelTrip);
        sharedPreference.setSplash(_modelConfigSplash);
        ModelGetTripDetail modelGetTripDetail = new ModelGetTripDetail();
        modelGetTripDetail.setTripId(modelTrip.getTripId());
        String token = new SharedPreference(this).getUserToken();

        getService().tripPayment(token, modelGetTripDetail).enqueue(new ApiCallback<_ModelTripPayment>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelTripPayment>> call, Response<OperationResult<_ModelTripPayment>> response) {
                if (response.code() == 200) {
                    if (response.body().getRespcode().equals("0000")) {
                        PeymentTripActivity.this.setTripData(response.body().getResult());
                        PeymentTripActivity.this.setMarksers(response.body().getResult().getTripDetails());
                        modelTripPaymentDetail = response.body().getResult().getTripDetails();
                        setListener(response.body().getResult());
                        // After a portal round trip, the fresh details are paid at once: from the
                        // wallet if the balance now covers them, otherwise the portal opens again.
                        if (mShouldRefreshPaymentDetail) {
                            mShouldRefreshPaymentDetail = false;
                            doPayment(response.body().getResult());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().getRespdesc(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelTripPayment>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }
    /**
     * Groups digits using the default locale and drops fractions, then adds a fixed unit suffix;
     * for example, 12500 becomes "12,500" plus the suffix in an English locale. A null amount is
     * shown as " - ".
     */
    private String formatCurrency(Integer amount){
        if(amount != null) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(0);
            return numberFormat.format(amount) + " \u0631\u06cc\u0627\u0644";
        } else
            return  " - ";
    }
    private void setTripData(_ModelTripPayment tripPayment) {

        PeymentTripActivity.this.callery_value.setText(tripPayment.getTripDetails().getCalorie().toString());
        PeymentTripActivity.this.carbon_value.setText(tripPayment.getTripDetails().getCarbon().toString());
        PeymentTripActivity.this.distance_value.setText(tripPayment.getTripDetails().getDistance().toString());
        // duration is in milliseconds, shown as whole minutes rounded up
        double time = Math.ceil(tripPayment.getTripDetails().getDuration() / 60000.0);
        // For example, 90000 ms gives 1.5, which is rounded up to 2; 60000 gives exactly 1.
        PeymentTripActivity.this.time_value.setText(""+((int)time));
        Integer totalAmount = tripPayment.getTripDetails().getTotalAmount() ;
        PeymentTripActivity.this.total_amount_value.setText(formatCurrency(totalAmount));
        Integer leftAmount = tripPayment.getTripDetails().getRemainingAmount();
         PeymentTripActivity.this.amount_value.setText(formatCurrency(leftAmount));
         PeymentTripActivity.this. txt_started_at.setText(""+tripPayment.getTripDetails().getStartTime());
        // The label matches the route doPayment will take for the same hasEnoughBalance value.
        if(tripPayment.getHasEnoughBalance()) {
            submit_payment.setText(getString(R.string.pay_with_wallet));
        }else {
            submit_payment.setText(getString(R.string.pay_with_portal));
        }


    }

    private void init() {
        callery_value = findViewById(R.id.callery_value);
         carbon_value  =  findViewById(R.id.carbon_value);
          distance_value = findViewById(R.id.distance_value);
         time_value = findViewById(R.id.time_value);
         total_amount_value = findViewById(R.id.total_amount_value);
        amount_value  = findViewById(R.id.amount_value);
        submit_payment = findViewById(R.id.submit_payment);
        mScoreConvertBtn = findViewById(R.id.scoreConvertBtn);
        i_btn_support = findViewById(R.id.i_btn_support);
        txt_started_at = findViewById(R.id.txt_started_at);
        mMapView = findViewById(R.id.mapView);
        osmLicenseTextView = findViewById(R.id.txtView_osmLicense);

    }



    @Override
    public void onConvertScoreToTrip(_ModelConvertToTrip trip) {

    }

    @Override
    protected void onResume() {
        // The osmdroid MapView must get onResume and onPause from its activity to resume and pause
        // its own work.
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Uses MAPNIK tiles, pinch zoom and rotation gestures with the zoom buttons hidden. It starts
     * at zoom 12 around a fixed center until the markers refit the view.
     */
    private void initMapOSM() {
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);
        IMapController mapController = mMapView.getController();
        mapController.setZoom(12);
        mapController.setCenter(new GeoPoint(35.711714, 51.392560));
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(this, mMapView);
        mRotationGestureOverlay.setEnabled(true);
        mMapView.setMultiTouchControls(true);
        mMapView.getOverlays().add(mRotationGestureOverlay);
        // When called from onCreate the field is still null, so the markers are normally placed by
        // the fetch callback instead.
        if (modelTripPaymentDetail != null)
            setMarksers(modelTripPaymentDetail);
        // The Handler is created on the main thread in onCreate, so the area overlay is drawn on
        // that thread 1500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            MapHelper.createArea(activity, mMapView, getResources().getColor(R.color.map_polygon_stroke_color), getResources().getColor(R.color.map_polygon_fill_color));
        }, 1500);
    }

    /**
     * Builds start and end GeoPoints from the detail's coordinates, adds a marker for each, pads
     * the map and fits both points into view. Any exception, such as a coordinate that cannot be
     * parsed, ends the method without any message.
     */
    public void setMarksers(_ModelTripPaymentDetail modelTripPaymentDetail) {
        try {
            GeoPoint pStart = new GeoPoint(Double.valueOf(modelTripPaymentDetail.getStartLatitude()).doubleValue(), Double.valueOf(modelTripPaymentDetail.getStartLongitude()).doubleValue());
            GeoPoint pEnd = new GeoPoint(Double.valueOf(modelTripPaymentDetail.getEndLatitude()).doubleValue(), Double.valueOf(modelTripPaymentDetail.getEndLongitude()).doubleValue());

            // start
            Marker startMarker = new Marker(mMapView);
            startMarker.setPosition(pStart);
            startMarker.setIcon(getResources().getDrawable(R.drawable.marker_start));
            startMarker.setOnMarkerClickListener(null);
            startMarker.setAnchor(.5f, 1f);

            // Replaces the null listener set just above; it closes any open info window and
            // returns false, so the click is not reported as consumed.
            startMarker.setOnMarkerClickListener((marker, mapView) -> {
                marker.closeInfoWindow();
                return false;
            });
            //end

            Marker endMarker = new Marker(mMapView);
            endMarker.setPosition(pEnd);
            endMarker.setIcon(getResources().getDrawable(R.drawable.marker_end));
            endMarker.setOnMarkerClickListener(null);
            endMarker.setAnchor(.5f, 1f);

            endMarker.setOnMarkerClickListener((marker, mapView) -> {
                marker.closeInfoWindow();
                return false;
            });
            mMapView.getOverlays().add(startMarker);
            mMapView.getOverlays().add(endMarker);
            int left = (int) getResources().getDimension(R.dimen._16sdp);
            int top = (int) getResources().getDimension(R.dimen._210sdp);
            int right = (int) getResources().getDimension(R.dimen._16sdp);
            int bottom = (int) getResources().getDimension(R.dimen._64sdp);
            // Padding comes from dimension resources and is applied before the fit below runs.
            mMapView.setPadding(left, top, right, bottom);

            BoundingBox boundingBox = BoundingBox.fromGeoPoints(Arrays.asList(pStart, pEnd));
            // Animated fit with no extra border; the zoom is capped at 15 so that nearby start and
            // end points do not zoom in too far.
            mMapView.zoomToBoundingBox(boundingBox, true, 0, 15, 25L);
            mMapView.invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Called by ScoreConvertDialog, and a null result does nothing. A paid trip clears the cached
     * unpaid trip and opens the main screen. Otherwise the new amounts are shown: with enough
     * balance the wallet payment starts at once, and without it the order id is kept and the flag
     * set, so the next tap fetches the details before going to the portal.
     */
    @Override
    public void onPayWithScores(_ModelTripPayment tripPayment) {
        if(tripPayment != null) {
            SharedPreference sharedPreference = new SharedPreference(this);
            if(tripPayment.getUserInfo() != null)
                sharedPreference.updateUserInfo(tripPayment.getUserInfo());
            if(tripPayment.getHasPaid()) {
                sharedPreference.RemoveUnpaidTrip();
                PageHandler.getInstance().MainActivity(this);
            }
            else {
                setTripData(tripPayment);
                if(tripPayment.getHasEnoughBalance()) {
                    submit_payment.setText(getString(R.string.pay_with_wallet));
                    payRentAmount(tripPayment.getTripDetails().getTripId());
                }
                else {
                    submit_payment.setText(getString(R.string.pay_with_portal));
                    orderId = tripPayment.getOrderId().toString();
                    mShouldRefreshPaymentDetail = true;
                }
            }

        }
    }


}
