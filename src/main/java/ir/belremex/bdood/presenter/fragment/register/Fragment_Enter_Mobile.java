/*
 * Collects a mobile number and starts registration with it. onCreateView inflates the layout, then
 * init finds the views, disables the button and attaches a text watcher, and setListener wires the
 * button to Register. The watcher enables the button only while the converted text matches
 * NUMBER_PATTERN. Register checks the number again, sends it through the activity's service, and
 * on a "0000" respcode hands the number to PageHandler to open the confirm-code page. Other
 * outcomes re-enable the button and show a dialog or a toast.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.model.entity.networkRecive.ModelRegister;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelVerification;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.SimpleTextWatcher;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_Enter_Mobile extends RegisterFragment {

    EditText et_mobile;
    Button btn_login;
    /**
     * Pattern.matches needs the whole input to match, so "09123456789" (09 plus nine digits,
     * eleven characters) passes, while "9123456789" or a twelve-digit number does not.
     */
    private final String NUMBER_PATTERN = "09\\d{9}";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_enter_mobile,container,false);
        init(view);
        setListener();
        return view;
    }

    //region init
    private void init(View view){
        et_mobile=view.findViewById(R.id.login1_mobile);
        btn_login=view.findViewById(R.id.login1_button);
        // The button starts disabled so an empty field cannot be submitted, and only the watcher
        // below turns it on.
        btn_login.setEnabled(false);
        et_mobile.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The text goes through Helper.toEnglish before matching, so the pattern checks
                // that converted form rather than the raw text.
                if(s!=null)
                    btn_login.setEnabled(Pattern.matches(NUMBER_PATTERN , Helper.toEnglish(s.toString())));
            }
        });
        setToolbarTitle(view,R.string.mobile_number);

    }
    private void setListener(){
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register();
            }
        });

    }
    private void Register(){
        // This second check uses Validations on the raw field text and runs on every tap, whatever
        // state the watcher left the button in.
        if (!new Validations().phoneNumber(et_mobile.getText().toString())){
            Toast.makeText(getActivity(), R.string.wrong_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabling the button while the request is in flight stops a second tap from sending a
        // duplicate registration. Both callbacks turn it back on.
        btn_login.setEnabled(false);
        // The number is captured once so the callback passes on the same value that was sent, even
        // if the field changes while waiting.
        final String mobileNumber =et_mobile.getText().toString();
        ModelRegister register=new ModelRegister();
        register.setMobileNumber(et_mobile.getText().toString());
        ((RegisterAcivity) getActivity()).getService().RegisterUser(register).enqueue(new ApiCallback<_ModelVerification>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelVerification>> call, Response<OperationResult<_ModelVerification>> response) {
                // The button is re-enabled on any HTTP response, so the user can retry after an
                // error.
                btn_login.setEnabled(true);
                if (response.code()==200) {
                    // Only the "0000" respcode moves forward to the confirm-code page. Any other
                    // code shows the server's respdesc in a dialog.
                    if (response.body().getRespcode().equals("0000")) {
                        PageHandler.getInstance().RegisterConfirmCode(getActivity(),R.id.container, mobileNumber);

                    } else {
                        // The dialog is built only while the fragment still has an activity,
                        // because the response can arrive after the user has left.
                        if (getActivity()!=null)
                            new SimpleDialogWrapper(getActivity())
                                .setCancelable(false)
                                .setBtnTitle(getString(R.string.got_it))
                                .setImageResource(R.drawable.popupgeneralerror)
                                .setText(response.body().getRespdesc())
                                .show();
                    }
                } else {
                    // A non-200 status shows a generic server-error toast, and the body is not
                    // read.
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelVerification>> call, Throwable t) {
                btn_login.setEnabled(true);
                // A network failure leaves the field as it is and re-enables the button, so the
                // same number can be sent again.
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    //endregion




}
