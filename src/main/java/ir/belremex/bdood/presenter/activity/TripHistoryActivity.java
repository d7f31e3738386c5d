/*
 * Shows the user's trip totals and the list of past trips. fillData first fills the calorie,
 * distance, carbon and time totals from the user info cached in SharedPreference's splash data, so
 * they appear without a network call. It then asks the service for the first page of trip history.
 * The reply fills the list, shows an empty-list text or shows an error text, and the progress bar
 * is hidden in every branch. Tapping a trip hands it to PageHandler, which opens the detail
 * screen. init must run before fillData, since the callback writes to the views that init binds.
 */
package ir.belremex.bdood.presenter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkRecive.ModelPager;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripHistory;
import ir.belremex.bdood.model.list.adapter.TripHistoryAdapter;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;

import retrofit2.Call;
import retrofit2.Response;

public class TripHistoryActivity extends BaseActivity
{
    TextView callery_value, distance_value, carbon_value, time_value;
    RecyclerView recyclerView;
    ProgressBar Progress;
    TextView mEmptyTxtView;
    TextView ConnectionError;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        init();
        setListener();
        fillData();
    }

    private void init()
    {

        callery_value = findViewById(R.id.callery_value);
        distance_value = findViewById(R.id.distance_value);
        carbon_value = findViewById(R.id.carbon_value);
        time_value = findViewById(R.id.time_value);
        recyclerView = findViewById(R.id.recyclerView);
        Progress = findViewById(R.id.Progress);
        mEmptyTxtView = findViewById(R.id.emptyTxtView);
        ConnectionError = findViewById(R.id.ConnectionError);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        setToolbarTitle(R.string.trips);
    }

    @SuppressLint("SetTextI18n")
    private void fillData()
    {
        // The empty-string prefix turns the numeric total into text.
        callery_value.setText("" + new SharedPreference(getApplicationContext()).getSplash()
                .getUserInfo().getTotalCalorie());
        distance_value.setText("" + new SharedPreference(getApplicationContext()).getSplash()
                .getUserInfo().getTotalDistance());
        carbon_value.setText("" + new SharedPreference(getApplicationContext()).getSplash()
                .getUserInfo().getTotalCarbon());
        int totalDuration = new SharedPreference(getApplicationContext()).getSplash()
                .getUserInfo().getTotalDuration().intValue();
        // The stored duration is in milliseconds and is rounded up to whole minutes: 90000 ms
        // gives 1.5 and shows 2, while 0 shows 0.
        int durationInMinutes = (int) Math.ceil((double) totalDuration / (1000 * 60));
        time_value.setText(durationInMinutes + "");

        // Page 0 with a size of 100: only the first 100 trips are requested, and no further page
        // is fetched here.
        ModelPager pager = new ModelPager();
        pager.setPage(0);
        pager.setPageSize(100);

        String token = new SharedPreference(this).getUserToken();
        getService().tripHistory(token, pager)
                .enqueue(new ApiCallback<_ModelTripHistory>(this)
                {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelTripHistory>> call,
                                              Response<OperationResult<_ModelTripHistory>> response)
                    {
                        // HTTP 200 and response code "0000" must both hold before the trips are
                        // read.
                        if (response.code() == 200)
                        {
                            if (response.body().getRespcode().equals("0000"))
                            {
                                // An empty trip list uses mEmptyTxtView, kept apart from
                                // ConnectionError, so each state has its own view.
                                if (response.body().getResult().getTrips().size() > 0)
                                {
                                    Progress.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    fillRecycler(response.body().getResult());
                                } else
                                {
                                    Progress.setVisibility(View.GONE);
                                    mEmptyTxtView.setText(R.string.trip_empty_list);
                                    mEmptyTxtView.setVisibility(View.VISIBLE);
                                }
                            } else
                            {
                                Progress.setVisibility(View.GONE);
                                // Service-level failures show the description the service sent.
                                ConnectionError.setText(response.body().getRespdesc());
                                ConnectionError.setVisibility(View.VISIBLE);
                            }
                        } else
                        {
                            // Any other HTTP status gets the generic server error text.
                            Progress.setVisibility(View.GONE);
                            ConnectionError.setText(R.string.server_error);
                            ConnectionError.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelTripHistory>> call, Throwable t)
                    {
                        // No reply at all, such as after a network failure, gets the connection
                        // error text.
                        Progress.setVisibility(View.GONE);
                        ConnectionError.setText(R.string.connection_error);
                        ConnectionError.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setListener()
    {

    }

    private void fillRecycler(_ModelTripHistory tripHistory)
    {
        // A new adapter replaces any earlier one and holds the whole returned history.
        TripHistoryAdapter adapter = new TripHistoryAdapter(tripHistory);
        recyclerView.setAdapter(adapter);
        adapter.setonItemClickListener(new TripHistoryAdapter.onItemClickListener()
        {
            @Override
            public void onClick(_ModelTrip _modelTrip)
            {
                PageHandler.getInstance().TripHistoryDetailActivity(TripHistoryActivity.this, _modelTrip);
            }
        });
    }
}
