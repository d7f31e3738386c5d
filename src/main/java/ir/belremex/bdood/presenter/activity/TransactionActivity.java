/*
 * Loads the user's payment transactions and shows them as a vertical list. onCreate binds the
 * views through init before getData starts the request, because the asynchronous callback writes
 * to those views. The request carries the token kept in SharedPreference. On reply, the progress
 * bar is hidden in every branch, and either the list or a single message in ConnectionError takes
 * its place.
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
import ir.belremex.bdood.model.entity.networkSend._ModelTransaction;
import ir.belremex.bdood.model.list.adapter.TransactionAdapter;
import ir.belremex.bdood.model.utility.SharedPreference;

import retrofit2.Call;
import retrofit2.Response;

public class TransactionActivity extends BaseActivity {
    RecyclerView mRecyclerView;
    ProgressBar Progress;
    TextView ConnectionError;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        init();
        setToolbarTitle(R.string.history);
        // Runs last, after the views and the title are set up.
        getData();
    }

    private void getData()
    {

        getService().payPaymentTransaction(new SharedPreference(this).getUserToken())
                .enqueue(new ApiCallback<_ModelTransaction>(this) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelTransaction>> call, Response<OperationResult<_ModelTransaction>> response)
                    {
                        // Success needs two checks: HTTP 200 first, then the service's own
                        // response code "0000" in the body.
                        if (response.code()==200) {
                            if (response.body().getRespcode().equals("0000")) {
                                // An empty payment list shows the empty-list text in the error
                                // view instead of an empty RecyclerView.
                                if (response.body().getResult().getPayments().size() > 0) {
                                    Progress.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    // A new adapter is built for each reply from the payments it
                                    // returned.
                                    TransactionAdapter adapter = new TransactionAdapter(response.body().getResult().getPayments());
                                    mRecyclerView.setAdapter(adapter);
                                } else {
                                    Progress.setVisibility(View.GONE);
                                    ConnectionError.setText(R.string.Score_empty_list);
                                    ConnectionError.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Progress.setVisibility(View.GONE);
                                // Any other response code shows the description text the service
                                // sent.
                                ConnectionError.setText(response.body().getRespdesc());
                                ConnectionError.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // Every non-200 HTTP status maps to the generic server error text.
                            Progress.setVisibility(View.GONE);
                            ConnectionError.setText(R.string.server_error);
                            ConnectionError.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelTransaction>> call,
                                             Throwable t) {
                        // Reached when no reply arrives, so a network problem gets the connection
                        // error text instead.
                        Progress.setVisibility(View.GONE);
                        ConnectionError.setText(R.string.connection_error);
                        ConnectionError.setVisibility(View.VISIBLE);
                    }
                });

    }

    private void init()
    {
        mRecyclerView = findViewById(R.id.recyclerView);
        Progress = findViewById(R.id.Progress);
        ConnectionError = findViewById(R.id.ConnectionError);
        // Item changes don't resize the RecyclerView, which lets it skip layout passes for them.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

}
