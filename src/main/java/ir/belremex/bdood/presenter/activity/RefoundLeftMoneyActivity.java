/*
 * Collects a sheba number and submits it with membership name "C" through setMembershipType. The
 * rules text arrives as HTML in the extra_text_rules intent extra. A text watcher keeps the submit
 * button enabled only while isValidSheba accepts the input. On a "0000" respcode, a dialog that
 * cannot be dismissed shows the server message, and its button logs the user out. Other respcodes
 * show a failure dialog, and HTTP, body or connection failures show toasts.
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

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkSend.ModelMembershipUpdate;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.view.SimpleTextWatcher;
import ir.belremex.bdood.view.dialog.SimpleDialog;

import retrofit2.Call;
import retrofit2.Response;

public class RefoundLeftMoneyActivity extends BaseActivity {
    EditText et_sheba;
    Button btn_refund;
    /**
     * Used only by the text watcher; the click handler creates its own Validations instance.
     */
    Validations mValidations;
    TextView mTextRulesTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_form);
        setToolbarTitle(R.string.submit_shaba_number);
        init();
        setListener();
    }

    private void setListener() {
        btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shetUserGone();
            }
        });

    }

    private String getExtraTextRules() {
        return getIntent().getStringExtra("extra_text_rules");
    }

    /**
     * Checks the text again with Validations.sheba, a separate method from the watcher's
     * isValidSheba. If that check fails, only a toast is shown and no request is sent.
     */
    private void shetUserGone() {
            String sheba = et_sheba.getText().toString();
            if(new Validations().sheba(sheba)) {
                ModelMembershipUpdate modelMembershipUpdate = new ModelMembershipUpdate();
                modelMembershipUpdate.setSheba(sheba);
                modelMembershipUpdate.setName("C");
                String token = new SharedPreference(this).getUserToken();
                getService().setMembershipType(token, modelMembershipUpdate).enqueue(new ApiCallback<_ModelSuccessResult>(this) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response) {
                        // Requires both HTTP 200 and a non-null body before the respcode is read.
                        if (response.code() == 200 && response.body() != null) {
                            if (response.body().getRespcode().equals("0000") ) {
                                SimpleDialog simpleDialog = new SimpleDialog(RefoundLeftMoneyActivity.this);
                                // Cannot be cancelled, so its button, which logs the user out, is
                                // the only way to close it.
                                simpleDialog.setCancelable(false);
                                simpleDialog.setMessage(response.body().getResult().getMessage());
                                simpleDialog.setImageRes(R.drawable.popuprefundsuccess);
                                simpleDialog.setButtonTxt(getString(R.string.got_it));
                                simpleDialog.setDialogListener(new SimpleDialog.SimpleDialogListener() {
                                    @Override
                                    public void onButtonClick(SimpleDialog dialog, View v) {
                                        PageHandler.getInstance().Logout(RefoundLeftMoneyActivity.this);
                                    }
                                });
                                simpleDialog.show();
                            } else {
                                // This dialog can be cancelled and has no listener, so closing it
                                // leaves the user on the form to try again.
                                SimpleDialog simpleDialog = new SimpleDialog(RefoundLeftMoneyActivity.this);
                                simpleDialog.setMessage(response.body().getRespdesc());
                                simpleDialog.setImageRes(R.drawable.popuprefundfailed);
                                simpleDialog.setButtonTxt(getString(R.string.got_it));
                                simpleDialog.show();
                            }
                        } else {
                            Toast.makeText(RefoundLeftMoneyActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                        Toast.makeText(RefoundLeftMoneyActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();

                    }
                });
            }else {
                Toast.makeText(this, R.string.sheba_not_correct, Toast.LENGTH_SHORT).show();
            }


    }

    private void init() {
        mValidations = new Validations();
        btn_refund = findViewById(R.id.btn_refund);
        // Starts disabled until the watcher sees a valid sheba.
        btn_refund.setEnabled(false);
        et_sheba = findViewById(R.id.et_sheba);
        mTextRulesTxtView = findViewById(R.id.textRulesTxtView);
        Spanned textSpanned = Html.fromHtml(getExtraTextRules());
        mTextRulesTxtView.setText(textSpanned);

        // the refund button is enabled only while the entered sheba is valid
        et_sheba.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isValid = mValidations.isValidSheba(s.toString());
                btn_refund.setEnabled(isValid);
            }
        });
    }
}
