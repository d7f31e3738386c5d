/*
 * Shows a bike failure form where the user identifies the bike, optionally attaches a photo, ticks
 * one or more problems in a grid and adds a note, then posts everything as one multipart report.
 * onCreateView binds the views, wires the click handlers and fills the grid, in that order,
 * because the handlers and the grid use the fields that init sets. The host must be a
 * FailureReportActivity: it supplies the scanned bike number, the photo and the network service,
 * and decides whether the bike number may be changed. The chosen photo waits in UpImageFile
 * between the photo callback and submit. A successful report refreshes the stored user info and
 * finishes the host with RESULT_OK.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.inAppModels.failureBikeListItem;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelFailureReport;
import ir.belremex.bdood.model.list.adapter.failureReportBikeGridAdapter;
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

public class FragmentFailureBike extends BaseFragment {

    GridView gridview;
    /**
     * Built in fillList and queried on submit for the ticked problems, so fillList must have run
     * before the submit button can be used.
     */
    failureReportBikeGridAdapter gridAdapter;
    ImageView btn_scan_qr, btn_get_image, btn_info;
    TextView bikeNumberText;
    Button failure_submit;
    EditText et_failure_desc;
    /**
     * Set only by the photo callback; while it is null, the report is sent with no image part.
     */
    public File UpImageFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_failure_bike, container, false);
        // init must come first, because setListener and fillList dereference the views it looks
        // up.
        init(view);
        setListener();
        fillList();
        return view;
    }

    private void fillList() {
        gridAdapter = new failureReportBikeGridAdapter(getActivity());
        // Item clicks do nothing here; on submit the selection is read back from the adapter
        // through getSelectedPositions.
        gridAdapter.setOnGridItemClickListener(new failureReportBikeGridAdapter.onGridItemClickListener() {
            @Override
            public void onClick(View v, int pos) {
            }
        });

        gridview.setAdapter(gridAdapter);
    }

    private void init(View view) {
        gridview = view.findViewById(R.id.grid_bike_report);
        btn_scan_qr = view.findViewById(R.id.btn_scan_qr);
        bikeNumberText = view.findViewById(R.id.bikeNumberText);
        btn_get_image = view.findViewById(R.id.btn_get_image);
        failure_submit = view.findViewById(R.id.failure_submit);
        et_failure_desc = view.findViewById(R.id.et_failure_desc);
        btn_info = view.findViewById(R.id.btn_info);

        setToolbarTitle(view, R.string.failure_bike);
    }

    private void setListener() {
        // The host decides whether the bike number is editable; this cast and the others require
        // the fragment to be attached to a FailureReportActivity.
        if (((FailureReportActivity) getActivity()).isBikeNubmerEditable()) {
            btn_scan_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FailureReportActivity) getActivity()).getBikeNumber(new FailureReportActivity.GetBikeNumberListener() {
                        @Override
                        public void getBikeNumber(String bikeNumber) {
                            // Replacing the placeholder text is what lets the bike number check on
                            // submit pass.
                            bikeNumberText.setText(bikeNumber);
                        }
                    });
                }
            });
        } else {
            // When the number is fixed, the scan button gets no listener, and the label shows the
            // lock serial of the first started trip in the stored splash data, so at least one
            // started trip is expected.
            SharedPreference sharedPreference = new SharedPreference(getActivity());
            bikeNumberText.setText(sharedPreference.getSplash().getStartedTrips().get(0).getLockSerial());
        }

        btn_get_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FailureReportActivity) getActivity()).getfailureImage(new FailureReportActivity.getImageListener() {
                    @Override
                    public void getImage(File _img, Bitmap bitmap) {
                        // Keeps the file for the upload; the bitmap is used only for the rounded
                        // preview.
                        UpImageFile = _img;
                        imageUtils imageUtils = new imageUtils();
                        // The corner radius grows in whole steps with the bitmap's shorter side.
                        // For example, a 1000x800 bitmap with _66sdp at 132 px and _8sdp at 16 px
                        // gives 800/132 = 6 and a radius of 6*16 = 96 px; a side shorter than
                        // _66sdp gives 0, so the corners stay square.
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
                complexDialog.setBtnTitle("متوجه شدم").setActiveOnLast(true).SetPopupItem(Constants.getFailureGuide()).setOnDialogActionListener(new complexDialog.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        // The button and a cancel both just dismiss the guide dialog built from
                        // Constants.getFailureGuide().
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
                // The number counts as missing only while the label still shows the
                // scan_or_enter_bike_number text; any other text, even an empty one, passes this
                // check.
                if (bikeNumberText.getText().toString().equals(getResources().getString(R.string.scan_or_enter_bike_number))) {
                    Toast.makeText(getActivity(), R.string.Enter_bike_number_is_required, Toast.LENGTH_SHORT).show();
                    return;
                }

                MultipartBody.Part image = null;
                // With no photo chosen, UpImageFile is null, the call throws, the exception is
                // swallowed and image stays null, so the photo is optional.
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

                RequestBody problems = null;
                try {
                    String prob = "";
                    // Joins the ids of the selected items with commas: ids 3 and 7 give "3,7,",
                    // and the substring below trims that to "3,7".
                    for (failureBikeListItem item : gridAdapter.getSelectedPositions()) {
                        prob = prob + item.getId() + ",";
                    }
                    // fails on an empty selection, which is reported below
                    prob = prob.substring(0, prob.length() - 1);
                    problems = RequestBody.create(MediaType.parse("text/plain"), prob);

                } catch (Exception e) {

                    // Any exception while building the problem list stops the submit before the
                    // network call.
                    Toast.makeText(getActivity(), R.string.select_problem_is_required, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The description is optional; whatever the field holds, including an empty
                // string, is sent.
                RequestBody description = null;
                try {
                    description = RequestBody.create(MediaType.parse("text/plain"), et_failure_desc.getText().toString());
                } catch (Exception e) {

                }
                ((FailureReportActivity) getActivity()).getService().reportVehicleProblem(new SharedPreference(getActivity()).getUserToken(), image, problems, bike_number, description).enqueue(new ApiCallback<_ModelFailureReport>(getActivity()) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelFailureReport>> call, Response<OperationResult<_ModelFailureReport>> response) {
                        // Success needs both HTTP 200 and respcode "0000". A 200 with any other
                        // respcode shows the server's respdesc, and any other status shows a
                        // generic server error.
                        if (response.code() == 200) {
                            if (response.body().getRespcode().equals("0000")) {
                                SharedPreference sharedPreference = new SharedPreference(getActivity());
                                // Stores the user info returned with the report, then sets
                                // RESULT_OK before finish so the calling screen can tell the
                                // report went through.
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
                        // A failed call only shows a connection error; the form stays filled in
                        // and nothing is retried automatically.
                        new AlertHelper().popularShortAlert(getActivity(), R.string.connection_error, R.drawable.ico_danger);
                    }
                });
            }
        });
    }

}
