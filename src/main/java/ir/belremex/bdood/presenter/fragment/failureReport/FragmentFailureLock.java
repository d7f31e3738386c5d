/*
 * Shows a lock failure form where the user scans or enters the bike number, optionally attaches a
 * photo and a note, and submits them as a multipart lock report. Unlike the bike form, it has no
 * problem list and the scan button is always wired. onCreateView binds the views before wiring the
 * handlers, since the handlers use those fields. The host must be a FailureReportActivity, which
 * supplies the bike number, the photo and the service. The chosen photo waits in UpImageFile until
 * submit, and a successful report refreshes the stored user info and finishes the host with
 * RESULT_OK.
 */
package ir.belremex.bdood.presenter.fragment.failureReport;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelFailureReport;
import ir.belremex.bdood.model.utility.Constants;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.imageUtils;
import ir.belremex.bdood.presenter.activity.FailureReportActivity;
import ir.belremex.bdood.presenter.fragment.BaseFragment;
import ir.belremex.bdood.view.AlertHelper;
import ir.belremex.bdood.view.complexDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentFailureLock extends BaseFragment {
    ImageView btn_scan_qr, btn_get_image, btn_info;
    TextView bikeNumberText;
    Button failure_submit;
    EditText et_failure_desc;
    /**
     * Null until the photo callback runs; a submit before that sends no image part.
     */
    public File UpImageFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_failure_lock, container, false);
        // init must run before setListener, which dereferences every view it looks up.
        init(view);
        setListener();
        return view;
    }

    private void init(View view) {
        btn_scan_qr = view.findViewById(R.id.btn_scan_qr);
        bikeNumberText = view.findViewById(R.id.bikeNumberText);
        btn_get_image = view.findViewById(R.id.btn_get_image);
        failure_submit = view.findViewById(R.id.failure_submit);
        et_failure_desc = view.findViewById(R.id.et_failure_desc);
        btn_info = view.findViewById(R.id.btn_info);

        setToolbarTitle(view, R.string.failure_lock);
    }

    private void setListener() {
        // The scan button is wired with no editability check; the host hands back the number
        // through the listener, and the number overwrites the label.
        btn_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FailureReportActivity) getActivity()).getBikeNumber(new FailureReportActivity.GetBikeNumberListener() {
                    @Override
                    public void getBikeNumber(String bikeNumber) {
                        bikeNumberText.setText(bikeNumber);
                    }
                });
            }
        });

        btn_get_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FailureReportActivity) getActivity()).getfailureImage(new FailureReportActivity.getImageListener() {
                    @Override
                    public void getImage(File _img, Bitmap bitmap) {
                        // Keeps the file for the upload; the bitmap only feeds the rounded preview
                        // on the button.
                        UpImageFile = _img;
                        imageUtils imageUtils = new imageUtils();
                        // The radius is a whole multiple of _8sdp. For example, a 600x900 bitmap
                        // with _66sdp at 132 px and _8sdp at 16 px gives 600/132 = 4 and a radius
                        // of 64 px, while a side under _66sdp gives 0.
                        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        int scale = (int) getResources().getDimension(R.dimen._66sdp);
                        int pixels = (diameter / scale) * ((int) getResources().getDimension(R.dimen._8sdp));
                        btn_get_image.setImageBitmap(imageUtils.getRoundedCornerBitmap(bitmap, pixels));
                    }
                });
            }
        });

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complexDialog complexDialog = new complexDialog(getActivity());
                complexDialog.setBtnTitle("متوجه شدم").SetPopupItem(Constants.getFailureGuide()).setActiveOnLast(true).setOnDialogActionListener(new complexDialog.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        // Either action only dismisses the guide dialog.
                        complexDialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        complexDialog.dismiss();
                    }
                }).build();
            }
        });

        failure_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is treated as missing only while the label still equals the
                // scan_or_enter_bike_number string; an empty label passes.
                if (bikeNumberText.getText().toString().equals(getResources().getString(R.string.scan_or_enter_bike_number))) {
                    Toast.makeText(getActivity(), R.string.Enter_bike_number_is_required, Toast.LENGTH_SHORT).show();
                    return;
                }

                MultipartBody.Part image = null;
                // If no photo was picked, the null file makes this throw, the exception is ignored
                // and image stays null.
                try {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), UpImageFile);
                    image = MultipartBody.Part.createFormData("file", UpImageFile.getName(), requestFile);
                } catch (Exception e) {

                }

                RequestBody bike_number = null;
                try {
                    bike_number = RequestBody.create(MediaType.parse("text/plain"), bikeNumberText.getText().toString());
                } catch (Exception e) {

                }

                RequestBody description = null;
                try {
                    // The note is optional and is sent as-is, even when empty.
                    description = RequestBody.create(MediaType.parse("text/plain"), et_failure_desc.getText().toString());
                } catch (Exception e) {

                }
                ((FailureReportActivity) getActivity()).getService().reportLockProblem(new SharedPreference(getActivity()).getUserToken(), image, bike_number, description).enqueue(new ApiCallback<_ModelFailureReport>(getActivity()) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelFailureReport>> call, Response<OperationResult<_ModelFailureReport>> response) {
                        // Only HTTP 200 with respcode "0000" counts as success. Another respcode
                        // shows the server's respdesc, and a non-200 status shows a generic server
                        // error.
                        if (response.code() == 200) {
                            if (response.body().getRespcode().equals("0000")) {
                                SharedPreference sharedPreference = new SharedPreference(getActivity());
                                // Saves the returned user info and sets RESULT_OK before
                                // finishing, so the caller learns of the success.
                                sharedPreference.updateUserInfo(response.body().getResult().getUserInfo());
                                getActivity().setResult(Activity.RESULT_OK);
                                Toast.makeText(getActivity(), R.string.Report_registered, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            } else {
                                new AlertHelper().popularShortAlert(getActivity(), response.body().getRespdesc(), R.drawable.ico_danger);
                            }
                        } else {
                            new AlertHelper().popularShortAlert(getActivity(), R.string.server_error, R.drawable.ico_danger);
                        }
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelFailureReport>> call, Throwable t) {
                        // A failed call shows a connection error and leaves the form open for
                        // another try.
                        new AlertHelper().popularShortAlert(getActivity(), R.string.connection_error, R.drawable.ico_danger);
                    }
                });
            }
        });
    }
}
