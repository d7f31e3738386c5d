/*
 * Lists membership types from the server and lets the user pick one, then opens DetailActivity
 * with the chosen item. init starts the asynchronous fetch, authorized with the stored user token,
 * and fillList builds the adapter only when a valid response arrives. The verify listener reads
 * its selection from that adapter, so until the list is filled the button does nothing.
 */
package ir.belremex.bdood.presenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkRecive.ModelData;
import ir.belremex.bdood.model.entity.networkRecive.ModelScore;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.list.adapter.RefundTypeAdapter;
import ir.belremex.bdood.model.utility.SharedPreference;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeRefundStateActivity extends BaseActivity {

    private RecyclerView refundList;
    private Button verify;
    private RefundTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up views and sets the toolbar
        // title.
        setContentView(R.layout.activity_change_refund_state);

        init();
        setListener();
    }

    private void setListener() {

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // the adapter only exists once the membership types have loaded
                if(adapter == null || adapter.getSelectedItem() == null)
                    return;

                Intent intent = new Intent(ChangeRefundStateActivity.this,DetailActivity.class);
                // The selected ModelScore travels under the key "model", which DetailActivity
                // reads back with getSerializableExtra.
                intent.putExtra("model", adapter.getSelectedItem());
                startActivity(intent);

                overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
            }
        });
    }

    private void init(){
        setToolbarTitle(R.string.change_refund_state);

        refundList = findViewById(R.id.refund_types);
        verify = findViewById(R.id.verify);

        SharedPreference shp = new SharedPreference(ChangeRefundStateActivity.this);
        String authKey = shp.getUserToken();

        // The call is enqueued rather than executed, so onCreate returns before any types are
        // shown.
        Call<OperationResult<ModelData>> call = getService().getMembershipTypes(authKey);
        Log.i(ChangeRefundStateActivity.class.getName(),"call enqueue");

        call.enqueue(new ApiCallback<ModelData>(this) {
            @Override
            public void onApiResponse(Call<OperationResult<ModelData>> call, Response<OperationResult<ModelData>> response) {
                // The list is filled only for HTTP 200 with body respcode "0000" and non-null
                // result and scores. Any other response leaves the list empty without a message,
                // and verify stays inert.
                if(response.code() == 200){
                    if(response.body() != null && response.body().getRespcode().equals("0000")){
                        if(response.body().getResult() != null && response.body().getResult().getScores() != null){
                            fillList(response.body().getResult().getScores());
                        }
                    }
                }
            }
            @Override
            public void onApiFailure(Call<OperationResult<ModelData>> call, Throwable t) {
                Log.i(ChangeRefundStateActivity.class.getName(),"failes");
                // Only a transport failure shows the connection error toast; server-side errors
                // reach onApiResponse instead.
                Toast.makeText(getApplicationContext(),R.string.connection_error,Toast.LENGTH_LONG).show();
            }
        });
    }

    private void fillList(List<ModelScore> scores) {
        // A new adapter replaces any earlier one, so the selection always refers to the latest
        // list.
        adapter = new RefundTypeAdapter(scores);

        refundList.setAdapter(adapter);
        refundList.setLayoutManager(new LinearLayoutManager(this));
    }
}
