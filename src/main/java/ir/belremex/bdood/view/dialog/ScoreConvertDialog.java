/*
 * Lets the user choose a number of trips at 20 score points each, then either converts that score
 * into trips or pays the user's first unpaid trip with it, depending on the ScoreConvertType
 * given. User info is read once from the stored splash config in the constructor. The plus and
 * minus buttons change mTripCount, and each change runs update, which recomputes the remaining
 * score and the button states. The apply button sends one request through ApiProvider and locks
 * the dialog while it is in flight. On reply it reports through the ConvertListener, a
 * SimpleDialog message, or both, then dismisses itself.
 */
package ir.belremex.bdood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkRecive.ModelConvertToTrip;
import ir.belremex.bdood.model.entity.networkRecive.ModelPayWithScores;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelConvertToTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripPayment;
import ir.belremex.bdood.model.entity.networkSend._ModelUserInfo;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.types.ScoreConvertType;

import retrofit2.Call;
import retrofit2.Response;

public class ScoreConvertDialog extends Dialog {
    /**
     * User info taken from storage in the constructor. Its score and token feed every calculation
     * and request, and it is not refreshed after a conversion.
     */
    private final _ModelUserInfo mUserInfo;
    /**
     * Score points one trip costs. getScore subtracts this per chosen trip, and update divides by
     * it to decide whether another trip fits.
     */
    private final int SCORE_IN_TRIP = 20;
    /**
     * Chooses the apply label, the trip baseline and the apply action: IN_TRIP pays an unpaid
     * trip, OFF_TRIP converts score to trips.
     */
    private ScoreConvertType mConvertType;
    private ConvertListener mConvertListener;
    private TextView mScoreTxtView, mTripCounterTxtView;
    private View mIncreaseBtn, mDecreaseBtn;
    private TextView mApplyBtn;
    /**
     * Trips chosen with the plus and minus buttons. It starts at 0 and is sent as the trip amount
     * in both requests.
     */
    private int mTripCount;

    private ProgressBar mProgressBar;

    /**
     * The content view is set here, so the views exist by the time onCreate runs initViews. The
     * splash config must already be stored, because its user info is read right away.
     */
    public ScoreConvertDialog(@NonNull Context context, ConvertListener convertListener, ScoreConvertType convertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_score_convert);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);
        mConvertType = convertType;
        mConvertListener = convertListener;
        SharedPreference sharedPreference = new SharedPreference(context);
        _ModelConfigSplash splash = sharedPreference.getSplash();
        mUserInfo = splash.getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Baseline added to mTripCount in the shown count and in the apply-button check. It is the
     * user's getTotalScoreTrip value in IN_TRIP mode and 0 otherwise, and it never changes the
     * remaining score or the request bodies.
     */
    private int getMinTrip() {

        switch (mConvertType) {
            case IN_TRIP:
                return mUserInfo.getTotalScoreTrip();
            case OFF_TRIP:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Remaining score after the chosen trips, with the same formula in every mode. With a total
     * score of 65 and 2 trips chosen it returns 65 - 2 * 20 = 25.
     */
    private int getScore() {
        switch (mConvertType) {
            case IN_TRIP:
                int scoresForPay = (mTripCount * SCORE_IN_TRIP);
                return mUserInfo.getTotalScore() - scoresForPay;
            case OFF_TRIP:
                return mUserInfo.getTotalScore() - (mTripCount * SCORE_IN_TRIP);
            default:
                return mUserInfo.getTotalScore() - (mTripCount * SCORE_IN_TRIP);
        }
    }


    /**
     * Binds the layout views, picks the apply label by mode and wires the three buttons. It then
     * calls update once so the first display reflects mTripCount = 0.
     */
    private void initViews() {
        mScoreTxtView = findViewById(R.id.scoreTxtView);
        mTripCounterTxtView = findViewById(R.id.tripCountTxtView);
        mIncreaseBtn = findViewById(R.id.increaseBtn);
        mDecreaseBtn = findViewById(R.id.decreaseBtn);
        mApplyBtn = findViewById(R.id.applyBtn);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
        String applyLabel;
        if (mConvertType == ScoreConvertType.IN_TRIP)
            applyLabel = getContext().getString(R.string.pay_with_score);
        else
            applyLabel = getContext().getString(R.string.score_convert);


        mApplyBtn.setText(applyLabel);
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode other than IN_TRIP or OFF_TRIP leaves the apply button doing nothing.
                switch (mConvertType) {
                    case IN_TRIP:
                        payWithScores();
                        break;
                    case OFF_TRIP:
                        convertToTrip();
                        break;
                }
            }
        });
        mIncreaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTripCount();
            }
        });
        mDecreaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTripCount();
            }
        });
        update();
    }

    /**
     * Refreshes the display after any change to mTripCount. Plus stays enabled only while the
     * remaining score covers one more trip: with 65 points, after three trips 5 remain, and 5 / 20
     * = 0 disables it. Minus is enabled only above zero trips, which keeps mTripCount from going
     * negative. Apply needs a positive shown count, so OFF_TRIP mode needs at least one chosen
     * trip.
     */
    private void update() {
        int score = getScore();
        mIncreaseBtn.setEnabled((score / SCORE_IN_TRIP) > 0);
        mDecreaseBtn.setEnabled(mTripCount > 0);
        mScoreTxtView.setText(String.valueOf(score));
        String txt = getContext().getString(R.string.trip_count_holder, getMinTrip() + mTripCount);
        mTripCounterTxtView.setText(txt);
        mApplyBtn.setEnabled(getMinTrip() + mTripCount > 0);
    }

    private void increaseTripCount() {
        mTripCount++;
        update();
    }

    private void decreaseTripCount() {
        mTripCount--;
        update();
    }

    /**
     * Sends the chosen trip count as a score-to-trip conversion. The dialog is made non-cancelable
     * and apply is disabled while the call runs, so it cannot be closed or sent twice. Both
     * callbacks undo this before reporting.
     */
    private void convertToTrip() {
        setCancelable(false);
        mApplyBtn.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        final ModelConvertToTrip body = new ModelConvertToTrip();
        body.setTripScores(mTripCount);
        String token = mUserInfo.getToken();
        Call<OperationResult<_ModelConvertToTrip>> call = ApiProvider.getInstance().getApiService().convertToTrip(token, body);
        call.enqueue(new ApiCallback<_ModelConvertToTrip>(getOwnerActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelConvertToTrip>> call, Response<OperationResult<_ModelConvertToTrip>> res) {
                // Any exception in this block is caught and dropped. The steps after the one that
                // throws, including dismiss, then do not run.
                try {
                    setCancelable(true);
                    mApplyBtn.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    _ModelConvertToTrip modelConvertToTrip = res.body().getResult();
                    onConvertToTripResponse(modelConvertToTrip);
                    dismiss();
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelConvertToTrip>> call, Throwable t) {
                try {
                    setCancelable(true);
                    mApplyBtn.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    onConvertToScoreFailure();
                    dismiss();
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Pays for the first trip in the stored unpaid-trips list with mTripCount trips' worth of
     * score. The splash config is read again here rather than reused from the constructor. The
     * unpaid list must hold at least one trip, or get(0) throws before any request is made.
     */
    private void payWithScores() {
        setCancelable(false);
        mApplyBtn.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        final SharedPreference sharedPreference = new SharedPreference(getContext());
        final _ModelConfigSplash splash = sharedPreference.getSplash();
        final ModelPayWithScores body = new ModelPayWithScores();
        final List<_ModelTrip> trips = splash.getUnpaidTrips();
        final _ModelTrip unPaidTrip = trips.get(0);
        body.setTripId(unPaidTrip.getTripId());
        // Only the chosen trips are sent; the getMinTrip baseline is not added.
        body.setTrips(mTripCount);
        String token = mUserInfo.getToken();
        Call<OperationResult<_ModelTripPayment>> call = ApiProvider.getInstance().getApiService().payWithScores(token, body);
        call.enqueue(new ApiCallback<_ModelTripPayment>(getOwnerActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelTripPayment>> call, Response<OperationResult<_ModelTripPayment>> res) {
                try {
                    setCancelable(true);
                    mApplyBtn.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    _ModelTripPayment modelTripPayment = res.body().getResult();
                    onPayWithScoresResponse(modelTripPayment);
                    dismiss();
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelTripPayment>> call, Throwable t) {
                try {
                    setCancelable(true);
                    mApplyBtn.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    onPayWithScoreFailure();
                    dismiss();
                } catch (Exception ignored) {

                }
            }
        });
    }

    private void onPayWithScoreFailure() {
        final String msg = getContext().getString(R.string.msg_pay_with_score_failed);
        SimpleDialog msgDialog = new SimpleDialog(getContext());
        msgDialog.setMessage(msg);
        msgDialog.setImageRes(R.drawable.popupgeneralerror);
        msgDialog.setButtonTxt(getContext().getString(R.string.got_it));
        msgDialog.show();
    }

    /**
     * Payment success is left to the listener; no message is shown here.
     */
    private void onPayWithScoresResponse(_ModelTripPayment result) {
        if (mConvertListener != null)
            mConvertListener.onPayWithScores(result);
    }

    /**
     * A result carrying user info counts as success. That info replaces the stored user info in
     * the splash config and a success message is shown; without it a failure message appears. The
     * listener is told in both cases.
     */
    private void onConvertToTripResponse(_ModelConvertToTrip result) {
        if (result.getUserInfo() != null) {
            SharedPreference sharedPreference = new SharedPreference(getContext());
            _ModelConfigSplash splash = sharedPreference.getSplash();
            splash.setUserInfo(result.getUserInfo());
            sharedPreference.setSplash(splash);
            SimpleDialog msgDialog = new SimpleDialog(getContext());
            msgDialog.setMessage(getContext().getString(R.string.msg_score_covert_success));
            msgDialog.setImageRes(R.drawable.popupsubmitinvitationsucceed);
            msgDialog.setButtonTxt(getContext().getString(R.string.got_it));
            msgDialog.show();
        } else {
            SimpleDialog msgDialog = new SimpleDialog(getContext());
            msgDialog.setMessage(getContext().getString(R.string.msg_score_covert_failed));
            msgDialog.setImageRes(R.drawable.popupgeneralerror);
            msgDialog.setButtonTxt(getContext().getString(R.string.got_it));
            msgDialog.show();
        }
        if (mConvertListener != null)
            mConvertListener.onConvertScoreToTrip(result);
    }

    /**
     * Shown when the conversion request ends in onApiFailure. It uses the same text as the
     * missing-user-info case.
     */
    private void onConvertToScoreFailure() {
        SimpleDialog msgDialog = new SimpleDialog(getContext());
        msgDialog.setMessage(getContext().getString(R.string.msg_score_covert_failed));
        msgDialog.setImageRes(R.drawable.popupgeneralerror);
        msgDialog.setButtonTxt(getContext().getString(R.string.got_it));
        msgDialog.show();
    }

    /**
     * Receives the server result of whichever action ran. onConvertScoreToTrip is called even when
     * the result lacks user info, and neither method is called when a request fails.
     */
    public interface ConvertListener {
        void onConvertScoreToTrip(_ModelConvertToTrip convert);

        void onPayWithScores(_ModelTripPayment result);
    }
}
