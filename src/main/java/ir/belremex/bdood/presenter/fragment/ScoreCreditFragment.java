/*
 * Shows the user's credit score and trip score on a coloured red/yellow/green scale. Both scores
 * come from stored splash user info. Four threshold fractions from a resource array position the
 * scale labels and size the coloured bands through ConstraintSet. The credit value picks the star
 * colour and sets where a pointer animates to after a short delay. Links open score history and a
 * score-conversion dialog; as that dialog's listener, the fragment updates the score label after a
 * conversion.
 */
package ir.belremex.bdood.presenter.fragment;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelConvertToTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripPayment;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.types.ScoreConvertType;
import ir.belremex.bdood.view.dialog.ScoreConvertDialog;

public class ScoreCreditFragment extends BaseFragment implements ScoreConvertDialog.ConvertListener {

    /**
     * Filled in onCreate from the app's SharedPreference wrapper, before any view exists.
     */
    private SharedPreferences mPreferences;

    private TextView mCreditTxtView;
    private TextView mStartTxtView;
    private TextView mRedTitleTxtView;
    private TextView mYellowTitleTxtView;
    private TextView mGreenTitleTxtView;
    private TextView mScoreTxtView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score_credit, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView, so it must not touch views.
        initObjects(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the views only after BaseFragment's status-bar and back-button setup has run.
        initViews(view, savedInstanceState);
    }

    private void initObjects(Bundle savedInstanceState) {
        mPreferences = new SharedPreference(getActivity()).getSharedPreferences();
    }

    private void initViews(View view, Bundle savedInstanceState) {
        mCreditTxtView = view.findViewById(R.id.creditTxtView);
        mStartTxtView = view.findViewById(R.id.startTxtView);
        mRedTitleTxtView = view.findViewById(R.id.redTitleTxtView);
        mYellowTitleTxtView = view.findViewById(R.id.yellowTitleTxtView);
        mGreenTitleTxtView = view.findViewById(R.id.greenTitleTxtView);
        mScoreTxtView = view.findViewById(R.id.scoreTxtView);

        setToolbarTitle(view, R.string.credit_score_wallet);

        // Must follow the findViewById calls above, because it writes into those text views.
        initThresholds(view);

        view.findViewById(R.id.creditScoreHistoryTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageHandler.getInstance().ScoreActivity(getActivity());
            }
        });
        view.findViewById(R.id.scoreConvertTxtView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this fragment as listener, so a finished conversion comes back through
                // onConvertScoreToTrip.
                new ScoreConvertDialog(view.getContext(), ScoreCreditFragment.this, ScoreConvertType.OFF_TRIP).show();
            }
        });
    }

    private void initThresholds(View view) {
        SharedPreference sharedPreference=new SharedPreference(view.getContext());
        int creditScoreInt;
        int userScoreInt;

        // A missing splash, missing user info or null totals all fall back to 0, so the labels and
        // pointer still render. The null checks are needed because unboxing a null Integer would
        // throw.
        if ((sharedPreference.getSplash() != null) &&
                ((sharedPreference.getSplash().getUserInfo() != null))) {
            if (sharedPreference.getSplash().getUserInfo().getTotalCredit() != null)
                creditScoreInt = sharedPreference.getSplash().getUserInfo().getTotalCredit();
            else creditScoreInt = 0;


            if (sharedPreference.getSplash().getUserInfo().getTotalScore() != null)
                userScoreInt = sharedPreference.getSplash().getUserInfo().getTotalScore();
            else userScoreInt = 0;

        } else {
            creditScoreInt = 0;
            userScoreInt = 0;
        }



        mCreditTxtView.setText(String.valueOf(creditScoreInt));

        mScoreTxtView.setText(String.valueOf(userScoreInt));


        // Thresholds are fractions (0..1) of the full credit scale of 100
        TypedArray thresholdsArray = getResources().obtainTypedArray(R.array.credit_threshold);

        // The code below reads indices 0 to 3, so the array needs at least four entries. Missing
        // values default to 0.
        float[] thresholds = new float[thresholdsArray.length()];

        for (int i = 0; i < thresholdsArray.length(); i++) {
            thresholds[i] = thresholdsArray.getFloat(i, 0);
        }
        // TypedArray must be recycled after use; the values have already been copied into
        // thresholds.
        thresholdsArray.recycle();

        // Labels show each fraction as a whole percent, and the int cast truncates. For example,
        // 0.455 becomes 45.
        mStartTxtView.setText(String.valueOf((int) (thresholds[0] * 100)));
        mRedTitleTxtView.setText(String.valueOf((int) (thresholds[1] * 100)));
        mYellowTitleTxtView.setText(String.valueOf((int) (thresholds[2] * 100)));
        mGreenTitleTxtView.setText(String.valueOf((int) (thresholds[3] * 100)));

        final ConstraintLayout graphContainer = view.findViewById(R.id.graphContainer);
        final ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(graphContainer);

        // Horizontal bias runs from 0 to 1 across the container, so each label sits at its own
        // fraction of the scale.
        constraintSet.setHorizontalBias(R.id.startTxtView, thresholds[0]);
        constraintSet.setHorizontalBias(R.id.redTitleTxtView, thresholds[1]);
        constraintSet.setHorizontalBias(R.id.yellowTitleTxtView, thresholds[2]);
        constraintSet.setHorizontalBias(R.id.greenTitleTxtView, thresholds[3]);
        constraintSet.applyTo(graphContainer);

        final ConstraintLayout thresholdConstraintLayout = view.findViewById(R.id.thresholdConstraintLayout);
        constraintSet.clone(thresholdConstraintLayout);

        // Band widths are proportional to the gaps between thresholds. For example, 0, 0.4, 0.7
        // and 1 give weights of 0.4, 0.3 and 0.3.
        constraintSet.setHorizontalWeight(R.id.redView, thresholds[1] - thresholds[0]);
        constraintSet.setHorizontalWeight(R.id.yellowView, thresholds[2] - thresholds[1]);
        constraintSet.setHorizontalWeight(R.id.greenView, thresholds[3] - thresholds[2]);
        constraintSet.applyTo(thresholdConstraintLayout);

        // Credit is compared on the same 0–100 scale. With thresholds of 0.4 and 0.7, a credit of
        // 70 shows green, 55 yellow and 39 red.
        if (creditScoreInt >= thresholds[2] * 100) {
            mCreditTxtView.setBackgroundResource(R.drawable.ic_star_10_green_72dp);
        } else if (creditScoreInt >= thresholds[1] * 100) {
            mCreditTxtView.setBackgroundResource(R.drawable.ic_star_10_yellow_72dp);
        } else {
            mCreditTxtView.setBackgroundResource(R.drawable.ic_star_10_red_72dp);
        }

        // Puts the pointer at credit/100 along the graph. For example, a credit of 65 gives a bias
        // of 0.65, matching the label positions.
        final float pointerBias = (float) creditScoreInt / 100;

        // Runs 750 ms after setup, then animates the pointer over 600 ms from its layout position
        // to the credit position.
        graphContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConstraintSet pointerConstraintSet = new ConstraintSet();
                // Cloned from the live layout, so only the pointer's bias changes and the label
                // biases set above are kept.
                pointerConstraintSet.clone(graphContainer);
                AutoTransition autoTransition = new AutoTransition();
                autoTransition.setDuration(600);
                TransitionManager.beginDelayedTransition(graphContainer, autoTransition);
                pointerConstraintSet.setHorizontalBias(R.id.pointerImgView, pointerBias);
                pointerConstraintSet.applyTo(graphContainer);
            }
        }, 750);
    }


    @Override
    public void onPayWithScores(_ModelTripPayment trip) {

    }

    @Override
    public void onConvertScoreToTrip(_ModelConvertToTrip trip) {
        // Only the score label changes, using the total from the returned user info; the credit
        // label and pointer stay as they were.
        if (trip != null) {
            int totalScore = trip.getUserInfo().getTotalScore();
            mScoreTxtView.setText(String.valueOf(totalScore));
        }
    }

}
