/*
 * Drives the verification-code step of registration: the user types the code sent to the saved
 * mobile number, and a valid entry is posted with device details to the confirm endpoint. A
 * countdown locks the resend link, and when it ends, tapping resend asks for a new code and the
 * countdown starts again once a response arrives. A confirm reply is routed by its flags. Success
 * stores credentials and hands control to the activity's flow; suspension, a queued refund or a
 * wrong IBAN each open a dialog whose follow-up request may reopen the same dialog. mRespDesc
 * holds the text those reopened dialogs show.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.model.entity.networkRecive.ModelConfirm;
import ir.belremex.bdood.model.entity.networkRecive.ModelRefund;
import ir.belremex.bdood.model.entity.networkRecive.ModelRegister;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelConfirm;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.entity.networkSend._ModelVerification;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.utility.DeviceInfo;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.SimpleTextWatcher;
import ir.belremex.bdood.view.dialog.ShebaDialog;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Register New User - Confirm
 */
public class Fragment_Confirm_Code extends RegisterFragment {
    EditText et_code;
    Button submit_btn;
    TextView resend;
    TextView resend_timer;
    /**
     * Matched against the whole converted text, so exactly four digits enable the submit button;
     * "123" or "12345" leave it disabled.
     */
    private final String CODE_PATTERN = "\\d{4}";
    /**
     * Countdown length in milliseconds; with the one-second tick in startTimer, the resend link
     * unlocks about 59 seconds after each start.
     */
    int timeToResend = 59000;
    /**
     * Set only from an HTTP 200 confirm reply and reused when the refund or iban dialog is
     * reopened after a failed follow-up; null until then.
     */
    String mRespDesc;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_code, container, false);
        // init must run before setListener and startTimer, since both use the views it looks up.
        init(view);
        setListener();
        startTimer();
        return view;
    }

    private void startTimer() {
        resend_timer.setVisibility(View.VISIBLE);
        // Each call starts a fresh timer; the resend link has no click listener until onFinish
        // attaches one, so it cannot fire during the countdown.
        new CountDownTimer(timeToResend, 1000) {

            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 58,400 ms left becomes 58400 / 1000 =
                // 58 and shows "00:58".
                resend_timer.setText("00:" + String.valueOf((int) millisUntilFinished / 1000));
            }

            public void onFinish() {
                // onFinish can run after the fragment has been detached, when getResources throws;
                // the empty catch swallows that exception instead of crashing the timer callback.
                try {
                    resend.setEnabled(true);
                    resend_timer.setVisibility(View.GONE);
                    resend.setTextColor(getResources().getColor(R.color.bdoodPrimary));
                    resend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the link and clearing its listener before sending stops
                            // repeated taps from queuing several requests; a received response
                            // calls startTimer, which re-arms the link when the countdown ends.
                            resend.setEnabled(false);
                            resend.setOnClickListener(null);
                            resend.setTextColor(getResources().getColor(R.color.bdoodGray2));
                            sendCode();
                        }
                    });


                } catch (Exception ex) {

                }
            }
        }.start();
    }

    private void sendCode() {

        ModelRegister register = new ModelRegister();
        // Reuses the registration request with only the stored phone number set, asking the server
        // to send a new code.
        register.setMobileNumber(new SharedPreference(getActivity()).getPhoneNumber());
        ((RegisterAcivity) getActivity()).getService().RegisterUser(register).enqueue(new ApiCallback<_ModelVerification>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelVerification>> call,
                                      Response<OperationResult<_ModelVerification>> response) {
                // Both status branches restart the countdown; the transport-failure callback shows
                // a toast and does not restart it.
                if (response.code() == 200) {
                    if (response.body().getRespcode().equals("0000"))
                        Toast.makeText(getActivity(), R.string.code_sent_success, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), response.body().getRespdesc(), Toast.LENGTH_SHORT).show();

                    startTimer();

                } else {
                    // A 400 gets its own message; any other status that is not 200 gets the
                    // generic server error.
                    if (response.code() == 400) {
                        Toast.makeText(getActivity(), R.string.beforeOneMinuts, Toast.LENGTH_LONG).show();

                    } else
                                Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                    startTimer();
                }


            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelVerification>> call, Throwable t) {

                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();

            }
        });


    }

    private void init(View view) {
        et_code = view.findViewById(R.id.login2_code);
        submit_btn = view.findViewById(R.id.login2_button);
        // Starts disabled; only the text watcher below enables it.
        submit_btn.setEnabled(false);
        et_code.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.onTextChanged(charSequence, i, i1, i2);
                if (charSequence == null)
                    return;
                // The text passes through Helper.toEnglish before matching, so the button state
                // follows the converted text rather than the raw input.
                submit_btn.setEnabled(Pattern.matches(CODE_PATTERN, Helper.toEnglish(charSequence.toString())));
            }
        });

        resend = view.findViewById(R.id.resend);
        resend_timer = view.findViewById(R.id.resend_timer);

        setToolbarTitle(view, R.string.confirm_code);
    }

    private void setListener() {
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(getActivity());
                Confirm();
            }
        });

    }

    private void Confirm() {

        // Validated again on submit with Validations, since the button state reflects only the
        // latest text change.
        if (!new Validations().confirmCode(et_code.getText().toString())) {
            Toast.makeText(getActivity(), R.string.enter_code_length_4, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the request is in flight to prevent double submission; both callbacks
        // re-enable it if the fragment is still attached.
        submit_btn.setEnabled(false);

        // The request bundles the typed code with the stored phone number, the device identifiers
        // and the stored push token.
        DeviceInfo deviceInfo = new DeviceInfo();
        ModelConfirm confirm = new ModelConfirm();
        confirm.setMobileNumber(new SharedPreference(getActivity()).getPhoneNumber());
        confirm.setVerificationCode(et_code.getText().toString());
        confirm.setDeviceId(deviceInfo.getDeviceId(getActivity()));
        confirm.setPackageName(deviceInfo.getPackageName(getActivity()));
        confirm.setCurrentVersion(deviceInfo.getCurrentVersion());
        confirm.setSoftwareVersion(deviceInfo.getSoftwareVersion());
        confirm.setDeviceName(deviceInfo.getDeviceName());
        confirm.setNotificationToken(new SharedPreference(getActivity()).getFireBaseToken());
        ((RegisterAcivity) getActivity()).getService().ConfirmUser(confirm).enqueue(new ApiCallback<_ModelConfirm>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelConfirm>> call,
                                      final Response<OperationResult<_ModelConfirm>> response) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // would return null.
                if (!isAdded())
                    return;

                // Kept so the refund and iban dialogs can be shown again with the same text after
                // a failed follow-up request. Only an HTTP 200 carries a body.
                if (response.code() == 200) {
                    mRespDesc = response.body().getRespdesc();
                    // The token is saved for every 200 reply, even one whose body reports failure,
                    // so the iban and refund requests below can send it.
                    new SharedPreference(getActivity()).setUserToken(response.body().getToken());
                }

                // Only the UI work is posted to the main thread; the message and token were
                // already stored above.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit_btn.setEnabled(true);
                        if (response.code() == 200)

                            if (response.body().isSuccess()) {
                                AdTraceEvent reg_success = new AdTraceEvent("qi8cqq");

                                // The event carries the value from getEncryptedPNumber, which is
                                // an empty string when no phone number is stored or encoding
                                // throws.
                                reg_success.setEventValue(getEncryptedPNumber());
                                AdTrace.trackEvent(reg_success);

                                // A success without a user id is shown as a connection error and
                                // does not advance the flow.
                                if (response.body().getResult().getUserId() != null) {
                                    new SharedPreference(getActivity()).setUserId(response.body().getResult().getUserId());
                                    new SharedPreference(getActivity()).setPassword(response.body().getResult().getPassword());
                                    // The id, password and splash values are all stored before
                                    // goFlow, so the next step can read them.
                                    new SharedPreference(getActivity()).setSplash(response.body().getResult().getSplash());
                                    ((RegisterAcivity) getActivity()).goFlow();
                                } else {
                                    Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                // Checked in this order: suspension, then queued refund, then
                                // wrong iban; otherwise the server text is shown as a toast.
                                if (response.body().isUserSuspended()) {
                                    userSuspend(response.body().getRespdesc());
                                } else if (response.body().isRefundQueued()) {
                                    showRefundQueuedDialog(mRespDesc);
                                } else if (response.body().isIbanWrong()) {
                                    showWrongIabnDialog(mRespDesc);
                                } else {
                                    Toast.makeText(getActivity(), response.body().getRespdesc(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        else {
                            // Only 400 gets a message; other statuses that are not 200 just
                            // re-enable the button.
                            if (response.code() == 400)
                                Toast.makeText(getActivity(), R.string.wrong_verification_code, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelConfirm>> call, Throwable t) {
                if (!isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit_btn.setEnabled(true);
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


    }

    /**
     * Returns the Helper.encPhoneNumber result, or an empty string when no number is stored or
     * encoding throws.
     */
    private String getEncryptedPNumber() {
        try {
            String phoneNumber = new SharedPreference(getActivity()).getPhoneNumber();
            if (phoneNumber != null)
                return Helper.encPhoneNumber(phoneNumber);
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    private void showWrongIabnDialog(String message) {
        if (!isAdded())
            return;
        // The positive action submits the entered iban; the negative action closes the whole
        // activity.
        new ShebaDialog(getActivity(), message, new ShebaDialog.DialogListener() {
            @Override
            public void onPositiveClick(ShebaDialog dialog, String iban) {
                reqIbanEdit(iban);
            }

            @Override
            public void onNegativeClick(ShebaDialog dialog) {
                getActivity().finish();
            }
        }).show();
    }

    /**
     * Sends the token saved from an HTTP 200 confirm reply.
     */
    private void reqIbanEdit(String iban) {
        String token = new SharedPreference(getActivity()).getUserToken();
        ModelRefund modelRefund = new ModelRefund();
        modelRefund.setSheba(iban);

        ApiProvider.getInstance().getApiService().editIban(token, modelRefund).enqueue(new ApiCallback<_ModelSuccessResult>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response) {
                // A status outside 2xx and a transport failure both reopen the iban dialog with
                // the same message, so the user can retry.
                if (response.isSuccessful()) {
                    String respDesc = response.body().getResult().getMessage();
                    onIbanEditSuccess(respDesc);
                } else
                    onIbanEditFailed();
            }

            @Override
            public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                onIbanEditFailed();
            }
        });
    }

    private void onIbanEditSuccess(String respDesc) {
        if (!isAdded())
            return;
        // Clears the stored session first, then opens the splash screen and shows the server's
        // message.
        new SharedPreference(getActivity()).LogOut();
        PageHandler.getInstance().SplashActivity(getActivity());
        Toast.makeText(getActivity(), respDesc, Toast.LENGTH_SHORT).show();
    }

    private void onIbanEditFailed() {
        if (!isAdded())
            return;
        showWrongIabnDialog(mRespDesc);
    }

    /**
     * Not cancelable: the main button requests refund cancellation, and the cancel button closes
     * the activity.
     */
    private void showRefundQueuedDialog(String message) {
        new SimpleDialogWrapper(getActivity())
                .setText(message)
                .setBtnTitle(getString(R.string.cancel_refund))
                .setCancelButtonText(getString(R.string.cancel2))
                .setCancelable(false)
                .setCancelButtonVisibility(true)
                .setImageResource(R.drawable.popupforcelock1)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        reqRefundCancel();
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Success restarts from the splash screen; an error status shows the server error and closes
     * the activity; a transport failure reopens the dialog.
     */
    private void reqRefundCancel() {
        String token = new SharedPreference(getActivity()).getUserToken();

        ApiProvider.getInstance().getApiService().cancelRefund(token).enqueue(new ApiCallback<Void>(getActivity()) {
            @Override
            public void onApiResponse(Call<OperationResult<Void>> call, Response<OperationResult<Void>> response) {

                if (response.isSuccessful()) {
                    String respDesc = response.body().getRespdesc();
                    onCancelRefundSuccess(respDesc);
                } else {
                    // Only this branch checks isAdded inline; the other two paths check it inside
                    // the helper methods they call.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onApiFailure(Call<OperationResult<Void>> call, Throwable t) {
                onCancelRefundFailed();
            }
        });
    }

    private void onCancelRefundFailed() {
        if (!isAdded())
            return;
        showRefundQueuedDialog(mRespDesc);
    }

    private void onCancelRefundSuccess(String respDesc) {
        if (!isAdded())
            return;
        // Opens the splash screen without clearing the stored session, unlike the iban success
        // path.
        PageHandler.getInstance().SplashActivity(getActivity());
    }

    /**
     * Both dialog actions call userSuspend again, so a new suspension dialog appears after every
     * button press or cancel, and the user cannot move past it.
     */
    private void userSuspend(final String disableDescription) {
        new SimpleDialogWrapper(getActivity())
                .setText(disableDescription)
                .setBtnTitle(getResources().getString(R.string.accept))
                .setCancelable(false)
                .setImageResource(R.drawable.popupsuspended)
                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02100000", null));
                        startActivity(callIntent);
                        userSuspend(disableDescription);


                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        userSuspend(disableDescription);
                    }
                })
                .show();
    }

}
