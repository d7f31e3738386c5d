/*
 * Shows the user's wallet balance and trip credit and starts a wallet top-up through a payment
 * gateway. onCreate binds the views, then wires the listeners, then fills the labels from locally
 * stored splash data. The top-up button stays disabled until the amount field holds at least four
 * digits. A click parses the amount and sends it with the stored user token. On success, it opens
 * the returned gateway link in a browser and keeps the order id. The other two buttons open the
 * transaction history and refund screens through PageHandler.
 */
package ir.belremex.bdood.presenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkRecive.ModelPaymentWallet;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelPaymentOrder;
import ir.belremex.bdood.model.entity.networkSend._ModelUserInfo;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.view.SimpleTextWatcher;

import java.text.NumberFormat;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class WalletActivity extends BaseActivity {
    EditText et_price_to_increase;
    Button submit_increase;
    TextView curent_creadit, transaction_history, btn_refund, mCreditTripsTxtView;
    _ModelUserInfo userInfo;
    /**
     * Set from the successful top-up response; in this class it is only written, never read.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // init must run first, because setListener and fillData both use the view fields it
        // assigns.
        init();
        setListener();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setListener() {

        submit_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int price = 0;
                try {

                    // Integer.valueOf throws on empty text or on a value too large for an int,
                    // such as "99999999999". The catch turns that into the wrong-price toast.
                    price = Integer.valueOf(et_price_to_increase.getText().toString());
                } catch (Exception ignore) {
                    Toast.makeText(WalletActivity.this, R.string.wrong_price, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text watcher already requires four digits, but leading zeros pass it. For
                // example, "0050" enables the button, parses to 50 here and is rejected.
                if (price < 100) {
                    Toast.makeText(WalletActivity.this, R.string.wrong_price, Toast.LENGTH_SHORT).show();
                    return;
                }

                ModelPaymentWallet payment = new ModelPaymentWallet();
                payment.setAmount(price);

                // The token is read from SharedPreference on every click. The reply comes back
                // through the ApiCallback subclass below.
                getService().payPaymentWallet(new SharedPreference(WalletActivity.this).getUserToken(), payment)
                        .enqueue(new ApiCallback<_ModelPaymentOrder>(WalletActivity.this) {

                            @Override
                            public void onApiResponse(Call<OperationResult<_ModelPaymentOrder>> call,
                                                      Response<OperationResult<_ModelPaymentOrder>> response) {
                                // Only HTTP 200 has its body examined. Inside it, respcode "0000"
                                // marks success; any other code shows the server's own description
                                // to the user.
                                if (response.code() == 200) {
                                    if (response.body().getRespcode().equals("0000")) {
                                        // Saved before the browser opens, so the value is in
                                        // preferences by the time the user returns from the
                                        // gateway.
                                        new SharedPreference(WalletActivity.this).setPaymentOrigin(3);
                                        orderId = response.body().getResult().getOrderId();
                                        // Open the payment gateway link in the browser
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                        myIntent.setData(Uri.parse(response.body().getResult().getLink()));
                                        startActivity(myIntent);
                                    } else {
                                        Toast.makeText(getApplicationContext(), response.body().getRespdesc(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(WalletActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onApiFailure(Call<OperationResult<_ModelPaymentOrder>> call, Throwable t) {
                                // Reached when the request itself fails, for example with no
                                // network, as opposed to a non-200 reply.
                                Toast.makeText(WalletActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        transaction_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHandler.getInstance().TransactionActivity(WalletActivity.this);
            }
        });

        btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHandler.getInstance().ChangeRefundStateActivity(WalletActivity.this);
            }
        });

    }

    private void init() {
        curent_creadit = findViewById(R.id.curent_creadit);
        et_price_to_increase = findViewById(R.id.et_price_to_increase);
        submit_increase = findViewById(R.id.submit_increase);
        mCreditTripsTxtView = findViewById(R.id.creditTripsTxtView);

        // Starts disabled; only the text watcher below can enable it.
        submit_increase.setEnabled(false);
        transaction_history = findViewById(R.id.transaction_history);
        btn_refund = findViewById(R.id.btn_refund);
        setToolbarTitle(R.string.wallet);
        et_price_to_increase.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Pattern.matches needs the whole text to match. So "1000" enables the button,
                // while "999", "1,000" and an empty field disable it.
                submit_increase.setEnabled(Pattern.matches("\\d{4,}", charSequence.toString()));
            }
        });
    }

    private void fillData() {
        // Balance and trip score come from the splash data kept in preferences, not from a request
        // made by this screen.
        userInfo = new SharedPreference(this).getSplash().getUserInfo();
        // Uses the default locale's grouping with no fraction digits. For example, 1250000 becomes
        // "1,250,000" under an English locale, followed by the rial suffix.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(0);
        curent_creadit.setText(nf.format(userInfo.getTotalWallet()) + " ریال");
        mCreditTripsTxtView.setText(String.valueOf(userInfo.getTotalScoreTrip()));
    }


}
