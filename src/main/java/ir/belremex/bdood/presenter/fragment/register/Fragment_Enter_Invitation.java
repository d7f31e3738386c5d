/*
 * Collects an invitation code and submits it, with the stored user token, to the server's
 * invite-code check. A text watcher enables the submit button only for exactly five ASCII letters
 * or digits, and the click handler also rejects empty input. When the reply's respcode is "0000",
 * a non-cancelable dialog shows the server message. Either of its actions marks the invite on the
 * activity and pops this fragment off the back stack; every other outcome shows a toast.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkRecive.ModelInviteCode;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.SimpleTextWatcher;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 *     Enter InviteCode - Enter Invitation
 */

public class Fragment_Enter_Invitation extends RegisterFragment {
    EditText invaite_code;
    Button submit_invitation;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_enter_invitation, container, false);
        // init must run first, because setLitener attaches to the button that init looks up.
        init(contextView);
        setLitener();
        return contextView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back arrow may be absent from the inflated layout, so it is made visible only when
        // it is found.
        View backArrow = view.findViewById(R.id.backBtn);
        if(backArrow != null) {
            backArrow.setVisibility(View.VISIBLE);
        }
        // Sets the same title on the same view that init already titled.
        setToolbarTitle(view, R.string.invitation_code);
    }

    private void setLitener() {
        submit_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked here; the watcher's pattern is what keeps the button
                // disabled for other invalid input.
                if (invaite_code.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.Invit_Code_Empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                ModelInviteCode modelInviteCode = new ModelInviteCode();
                modelInviteCode.setInviteCode(invaite_code.getText().toString());

                ((RegisterAcivity) getActivity()).getService().checkInviteCode(new SharedPreference(getActivity()).getUserToken(), modelInviteCode)
                        .enqueue(new ApiCallback<_ModelSuccessResult>(getActivity()) {
                            @Override
                            public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call,
                                                      Response<OperationResult<_ModelSuccessResult>> response) {
                                // A 200 with respcode "0000" shows the dialog, a 200 with any
                                // other respcode shows the server text, and any other status shows
                                // the generic server error.
                                if (response.code() == 200)
                                    if (response.body().getRespcode().equals("0000")) {

                                        final SimpleDialogWrapper simpleDialog = new SimpleDialogWrapper(getActivity());
                                        simpleDialog.setBtnTitle(getResources().getString(R.string.accept)).setCancelable(false)
                                                .setText(response.body().getResult().getMessage())
                                                .setImageResource(R.drawable.popupsubmitinvitationsucceed)
                                                .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                                                    @Override
                                                    public void onButtonClick(View view) {
                                                        ((RegisterAcivity) getActivity()).setInvateCode();
                                                        // Pops this fragment first, then dismisses the
                                                        // dialog, returning to the previous screen in the
                                                        // back stack.
                                                        getFragmentManager().popBackStack();
                                                        simpleDialog.dismiss();
                                                    }

                                                    // Mirrors the button handler, so both closing paths
                                                    // record the invite and leave this screen.
                                                    @Override
                                                    public void onCancel(DialogInterface dialogInterface) {
                                                        ((RegisterAcivity) getActivity()).setInvateCode();
                                                        getFragmentManager().popBackStack();
                                                        simpleDialog.dismiss();
                                                    }
                                                });

                                        simpleDialog.show();
                                    } else
                                        Toast.makeText(getActivity(), response.body().getRespdesc(), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t) {
                                // A transport failure leaves the entered code in place, so the
                                // user can submit again.
                                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();

                            }
                        });

            }
        });
    }

    private void init(View contextView) {
        invaite_code = contextView.findViewById(R.id.invaite_code);
        invaite_code.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.onTextChanged(charSequence, i, i1, i2);
                // Pattern.matches needs the whole text to match, so "AB12c" enables the button,
                // while "AB12" or "AB-12" disable it.
                submit_invitation.setEnabled(Pattern.matches("[a-zA-Z0-9]{5}",charSequence.toString()));
            }
        });

        submit_invitation = contextView.findViewById(R.id.submit_invitation);
        setToolbarTitle(contextView, R.string.invitation_code);
    }



}
