/*
 * Shows one membership type's description and title and acts on it when verify is pressed. The
 * ModelScore arrives from ChangeRefundStateActivity as an intent extra. The lowercased name
 * selects the action: "a" opens the refund main screen, "b" and "d" send a membership update, and
 * "c" opens the remaining-money screen with the description; any other name does nothing. After a
 * successful update the user is logged out through PageHandler.
 */
package ir.belremex.bdood.presenter.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkRecive.ModelScore;
import ir.belremex.bdood.model.entity.networkSend.ModelMembershipUpdate;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailActivity extends BaseActivity {

    private ModelScore model;
    private TextView detailTv;
    private Button verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // init dereferences model right away, so this activity depends on being started with the
        // "model" extra.
        model = (ModelScore)
                getIntent().getSerializableExtra("model");

        init();

    }

    private void init() {
        detailTv = findViewById(R.id.detail);
        detailTv.setText(model.getDescription());

        setToolbarTitle(model.getTitle());

        verify = findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i(DetailActivity.class.getName(),model.getName());
                // Matching ignores case but the original name is sent, e.g. "B" lowercases to "b"
                // and calls sendReq("B").
                switch (model.getName().toLowerCase()){
                    case "a":{
                        PageHandler.getInstance().RefundMainActivity(DetailActivity.this);

                    }
                    break;
                    case "b":
                    case "d":{
                        sendReq(model.getName());
                    }break;
                    case "c":{
                        PageHandler.getInstance().RefoundLeftMoneyActivity(DetailActivity.this,model.getDescription());
                    }break;
                }
            }
        });
    }

    private void sendReq(String membershipName) {
         ModelMembershipUpdate sendDtl = new ModelMembershipUpdate();
         sendDtl.setName(membershipName);
         // Every update carries the same constant value here; only the name changes between
         // requests.
         sendDtl.setSheba("1");

        SharedPreference shp = new SharedPreference(DetailActivity.this);
        String authKey = shp.getUserToken();
        getService()
                .setMembershipType(authKey,sendDtl)
                .enqueue(new Callback<OperationResult<_ModelSuccessResult>>() {
                    @Override
                    public void onResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response) {
                        // Only the HTTP code is checked: any 200 response, whatever its body,
                        // shows success and logs out; other codes show nothing.
                        if(response.code() == 200){
                            Toast.makeText(DetailActivity.this.getApplicationContext(),getString(R.string.success),Toast.LENGTH_SHORT).show();
                            PageHandler.getInstance().Logout(DetailActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                            // A transport failure keeps the user on this screen with a connection
                            // error toast.
                            Toast.makeText(DetailActivity.this.getApplicationContext(),R.string.connection_error,Toast.LENGTH_LONG).show();

                    }
                });
    }
}
