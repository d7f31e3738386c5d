/*
 * Collects a sheba value from the user and submits it as a refund request, using the stored user
 * token. The submit button starts disabled, and the text watcher enables it only while its check
 * accepts the current text. A click checks the text again and then enqueues the request. A success
 * code sends a tracking event and shows a non-cancelable dialog whose button logs the user out.
 * Other response codes show the server's description, and HTTP or connection failures show toasts.
 * The rules text above the field comes from an intent extra and is rendered as HTML.
 */
package ir.belremex.bdood.presenter.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.model.entity.networkRecive.ModelRefund;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.view.SimpleTextWatcher;
import ir.belremex.bdood.view.dialog.SimpleDialog;

import retrofit2.Call;
import retrofit2.Response;

public class RefundFormActivity extends BaseActivity {
    Button btn_refund;
    EditText et_sheba;
    /**
     * Used by the text watcher to gate the button; the click path builds its own Validations
     * instance instead.
     */
    Validations mValidations;
    TextView mTextRulesTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_form);
        setToolbarTitle(R.string.submit_shaba_number);
        // init must run before setListener, because setListener uses btn_refund, which init
        // assigns.
        init();
        setListener();
    }

    private void setListener() {
        btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shetUserGone();
            }
        });
    }

    /**
     * getStringExtra returns null when the launching intent carries no extra under this key.
     */
    private String getExtraTextRules(){
        return getIntent().getStringExtra("extra_text_rules");
    }

    /**
     * Checks the text again on click, then sends a ModelRefund carrying only the sheba; text that
     * fails the check shows a toast and sends nothing.
     */
    private void shetUserGone(){
        final String sheba = et_sheba.getText().toString();
        if (new Validations().sheba(sheba)) {
            ModelRefund modelRefund = new ModelRefund();
            modelRefund.setSheba(sheba);
            // The call is enqueued, so this method returns before any response arrives and the
            // result is handled in the callback below.
            getService().submitRefund(new SharedPreference(this).getUserToken(),
                    modelRefund).enqueue(new ApiCallback<_ModelSuccessResult>(this) {
                @Override
                public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response) {
                    // Both HTTP 200 and a non-null body are required before the response code is
                    // read.
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRespcode().equals("0000")) {
                            AdTraceEvent adTraceEvent = new AdTraceEvent("ADTRACE_EVENT_TOKEN_REFUND");
                            // The event value is the encrypted phone number, or an empty string
                            // when none is stored or encryption throws.
                            adTraceEvent.setEventValue(getEncryptedPNumber());
                            AdTrace.trackEvent(adTraceEvent);

                            SimpleDialog dialog = new SimpleDialog(RefundFormActivity.this);
                            // The dialog can't be cancelled, so its button, which logs out, is the
                            // only way to leave it.
                            dialog.setCancelable(false);
                            dialog.setMessage(getString(R.string.msg_refund_success));
                            dialog.setImageRes(R.drawable.popuprefundsuccess);
                            dialog.setButtonTxt(getString(R.string.got_it));
                            dialog.setDialogListener(new SimpleDialog.SimpleDialogListener() {
                                @Override
                                public void onButtonClick(SimpleDialog dialog, View btn) {
                                    PageHandler.getInstance().Logout(RefundFormActivity.this);
                                }
                            });
                            dialog.show();
                        } else {
                            // The failure dialog stays cancelable and gets no listener, so closing
                            // it returns the user to the form for another attempt.
                            SimpleDialog dialog = new SimpleDialog(RefundFormActivity.this);
                            dialog.setMessage(response.body().getRespdesc());
                            dialog.setImageRes(R.drawable.popuprefundfailed);
                            dialog.setButtonTxt(getString(R.string.got_it));
                            dialog.show();
                        }
                    } else {
                        // A non-200 HTTP status or an empty body shows a generic server error
                        // toast and is not retried.
                        Toast.makeText(RefundFormActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                    // Transport failures get a connection message, distinct from the server error
                    // toast used for bad HTTP responses.
                    Toast.makeText(RefundFormActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.sheba_not_correct, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Catches any exception from reading or encrypting the stored phone number and returns an
     * empty string, so tracking can't stop the success dialog from showing.
     */
    private String getEncryptedPNumber() {
        try {
            String mobile = new SharedPreference(this).getPhoneNumber();
            if (mobile != null) {
                return Helper.encPhoneNumber(mobile);
            } else {
                return "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    private void init() {
        mValidations = new Validations();
        btn_refund = findViewById(R.id.btn_refund);
        // Starts disabled; only the watcher below turns it on.
        btn_refund.setEnabled(false);
        et_sheba = findViewById(R.id.et_sheba);
        mTextRulesTxtView = findViewById(R.id.textRulesTxtView);
        // Rendered from HTML so the extra can carry markup such as bold or line breaks.
        Spanned sp = Html.fromHtml(getExtraTextRules());
        mTextRulesTxtView.setText(sp);
        et_sheba.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit and checks the whole text, so deleting a character can
                // disable the button again.
                final boolean isValid = mValidations.isValidSheba(s.toString());
                btn_refund.setEnabled(isValid);
            }
        });
    }
}
