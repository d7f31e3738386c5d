/*
 * Shows the deposit terms and a payment link during registration. Each onResume asks the tariff
 * endpoint, using the stored user token, whether the deposit is paid. If it is paid, the payment
 * flag is saved in SharedPreference and the activity's goFlow moves on. If not, fillView shows the
 * HTML rules and a pay button. The button records the payment origin and opens the link outside
 * the app, and the check on the next resume picks up the result.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelTariff;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_deposit extends RegisterFragment {

    TextView tv_deposit;
    Button btn_pay_deposit;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_deposit,container,false);
        init(view);
        return view;
    }

    private void init(View view){
        tv_deposit=view.findViewById(R.id.tv_deposit);
        btn_pay_deposit=view.findViewById(R.id.btn_pay_deposit);
        setToolbarTitle(view,R.string.deposit_payment);
        // Tapping this container opens the map preview, the same as on the national card page.
        view.findViewById(R.id.bikesParkingsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHandler.getInstance().mapPreviewActivity(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RegisterAcivity) getActivity()).getService().tariff(new SharedPreference(getActivity()).getUserToken()).enqueue(new ApiCallback<_ModelTariff>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelTariff>> call, Response<OperationResult<_ModelTariff>> response) {
                if(response.code()==200) {
                    if(response.body().getRespcode().equals("0000")){
                        // A paid result skips the view entirely, so the rules and button are shown
                        // only while the deposit is unpaid.
                        if(response.body().getResult().getPaid()) {
                            new SharedPreference(getActivity()).setPaymentTrue();
                            ((RegisterAcivity) getActivity()).goFlow();
                        }
                        else
                            fillView(response.body().getResult());

                    }else
                        Toast.makeText(getActivity(), response.body().getRespdesc(), Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelTariff>> call, Throwable t) {
                // A failure leaves the view unfilled, and the next resume repeats the request.
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillView(final _ModelTariff tariff){
        // The pay button is made visible only on the unpaid path.
        btn_pay_deposit.setVisibility(View.VISIBLE);
        // The rules text is parsed as HTML, so tags from the server are shown as formatting rather
        // than as literal text.
        tv_deposit.setText(Html.fromHtml(tariff.getTextRules()));
        btn_pay_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The payment origin is stored before leaving the app, so it is already saved
                    // when the user returns.
                    new SharedPreference(getActivity()).setPaymentOrigin(1);
                    String url=tariff.getLinkPayment() ;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // A chooser is used so the user can pick which app opens the payment link. A
                    // null title leaves the chooser with its default title.
                    startActivity(Intent.createChooser(i, null));
                }
                catch (Exception e){
                    Toast.makeText(getActivity(), getResources().getText(R.string.server_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
