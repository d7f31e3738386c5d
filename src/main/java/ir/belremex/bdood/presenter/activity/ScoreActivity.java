/*
 * Loads the user's score transactions with the stored token and shows them in a vertical list. The
 * progress bar is hidden on every outcome, and then one of three views is shown: the list, the
 * empty text or the error text. A success code with at least one score fills the adapter, and a
 * success with no scores shows the empty message. Other codes, HTTP errors and connection failures
 * put a message in the error view.
 */
package ir.belremex.bdood.presenter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelScoreResult;
import ir.belremex.bdood.model.list.adapter.ScoreAdapter;
import ir.belremex.bdood.model.utility.SharedPreference;

import retrofit2.Call;
import retrofit2.Response;

public class ScoreActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView mEmptyTxtView;
    ProgressBar Progress;
    TextView ConnectionError;

    /**
     * Created on each fillRecycler call and attached to the list only after data arrives.
     */
    ScoreAdapter scoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score);

        init();
        fillRecycler();
    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        Progress = findViewById(R.id.Progress);
        ConnectionError = findViewById(R.id.ConnectionError);
        mEmptyTxtView = findViewById(R.id.emptyTxtView);

        // A linear manager lays the items out in a single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setToolbarTitle(R.string.score_credit_history);
    }

    private void fillRecycler() {
        scoreAdapter = new ScoreAdapter();
        getService().getScoreTransaction(new SharedPreference(this).getUserToken()).enqueue(new ApiCallback<_ModelScoreResult>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelScoreResult>> call, Response<OperationResult<_ModelScoreResult>> response) {
                // Only HTTP 200 goes on to read the body; any other status shows the generic
                // server error.
                if (response.code() == 200) {
                    if (response.body().getRespcode().equals("0000")) {
                        if(response.body().getResult().getScores().size() > 0){
                            Progress.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            scoreAdapter.setData(response.body().getResult());
                            // The adapter is attached after setData, so the list first lays out
                            // with the loaded scores.
                            recyclerView.setAdapter(scoreAdapter);
                        } else {
                            Progress.setVisibility(View.GONE);
                            mEmptyTxtView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Progress.setVisibility(View.GONE);
                        // For a non-success code, the error view shows the server's own
                        // description.
                        ConnectionError.setText(response.body().getRespdesc());
                        ConnectionError.setVisibility(View.VISIBLE);
                    }
                } else {
                    Progress.setVisibility(View.GONE);
                    ConnectionError.setText(R.string.server_error);
                    ConnectionError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelScoreResult>> call, Throwable t) {
                // Network failures use a separate connection message rather than the server error
                // text.
                Progress.setVisibility(View.GONE);
                ConnectionError.setText(R.string.connection_error);
                ConnectionError.setVisibility(View.VISIBLE);
            }
        });
    }
}
