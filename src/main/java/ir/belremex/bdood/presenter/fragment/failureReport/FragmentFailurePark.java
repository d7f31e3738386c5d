/*
 * Builds the screen for reporting a problem at a park and sends the report to the server as a
 * multipart request. The host must be a FailureReportActivity, because each callback casts to it
 * to get a bike number, pick an image and reach the network service. The bike number label, the
 * picked image file and the adapter's selected items are shared state: user actions set them, and
 * the submit listener reads all three. A reply with HTTP 200 and response code "0000" updates the
 * stored user info, sets RESULT_OK and closes the activity; any other reply shows an alert and
 * keeps the screen open.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.inAppModels.failureParkListItem;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelFailureReport;
import ir.belremex.bdood.model.list.adapter.failureReportParkListAdapter;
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

public class FragmentFailurePark extends BaseFragment {

    ListView listView;
    ImageView btn_scan_qr;
    TextView bikeNumberText;
    ImageView btn_info;
    ImageView btn_get_image ;
    failureReportParkListAdapter failureReportParkListAdapter ;
    Button failure_submit;
    EditText et_failure_desc;

    /**
     * Stays null until an image is picked. The submit listener reads it, and if building the file
     * part throws, the exception is swallowed and the part is passed on as null.
     */
    public File UpImageFile=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_failure_park, container, false);
        // init must run first: setListener and fillList both use the views and the adapter that it
        // assigns.
        init(v);
        setListener();
        fillList();
        return v;
    }

    private void init(View view) {
        listView = view.findViewById(R.id.ListView);
        btn_scan_qr = view.findViewById(R.id.btn_scan_qr);
        bikeNumberText = view.findViewById(R.id.bikeNumberText);
        btn_get_image = view.findViewById(R.id.btn_get_image);
        // The adapter holds the fixed list of park problems, and its getSelectedPositions result
        // gives the category ids sent on submit.
        failureReportParkListAdapter = new failureReportParkListAdapter(getActivity(), Constants.getParkFailureItems());
        failure_submit = view.findViewById(R.id.failure_submit);
        et_failure_desc = view.findViewById(R.id.et_failure_desc);
        btn_info=view.findViewById(R.id.btn_info);
        setToolbarTitle(view, R.string.failure_park);
    }

    private void setListener() {
        btn_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FailureReportActivity) getActivity()).getBikeNumber(new FailureReportActivity.GetBikeNumberListener() {
                    @Override
                    public void getBikeNumber(String bikeNumberValue) {
                        bikeNumberText.setText(bikeNumberValue);
                    }
                });
            }
        });
        btn_get_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FailureReportActivity) getActivity()).getfailureImage(new FailureReportActivity.getImageListener() {
                    @Override
                    public void getImage(File upImageFile, Bitmap upImage) {
                        // The file is kept for the upload; the bitmap is only used for the button
                        // preview.
                        UpImageFile=upImageFile;
                        imageUtils imageUtils = new imageUtils();
                        int width = upImage.getWidth();
                        int height = upImage.getHeight();
                        int smallerDimension = Math.min(width, height);
                        // scale the corner radius to the bitmap's size relative to the button
                        float bitmapRatio = smallerDimension / getResources().getDimension(R.dimen._66sdp);
                        int radius=(int)(getResources().getDimension(R.dimen._8sdp));
                        // For example, if the smaller side is 600 px, _66sdp is 132 px and _8sdp
                        // is 16 px, then the ratio is about 4.545 and the corner is 72 px. The
                        // rounding then looks the same once the bitmap is scaled down to the
                        // button.
                        int corner = (int) (bitmapRatio*radius);
                        btn_get_image.setImageBitmap(imageUtils.getRoundedCornerBitmap(upImage, corner));
                    }
                });
            }
        });
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final complexDialog complexDialog=new complexDialog(getActivity());
                // The guide dialog uses one confirm button, and both the button and cancelling
                // only dismiss it.
                complexDialog.setBtnTitle("متوجه شدم").SetPopupItem(Constants.getFailureGuide()).setActiveOnLast(true).setOnDialogActionListener(new complexDialog.onDialogAction() {
                    @Override
                    public void onButtonClick(View view) {
                        complexDialog.dismiss();
                    }
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        complexDialog.dismiss();
                    }
                }).build();
            }
        });
        failure_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the label still shows the placeholder string, no bike number has been set, so
                // the listener shows a toast and sends nothing.
                if(bikeNumberText.getText().toString().equals(getResources().getString(R.string.scan_or_enter_bike_number))){
                    Toast.makeText(getActivity(),R.string.Enter_bike_number_is_required,Toast.LENGTH_SHORT).show();
                }else{
                    MultipartBody.Part body =null;
                    RequestBody categoryIds;
                    RequestBody bikeNumber;
                    RequestBody usr_msg;

                    RequestBody requestFile =null;
                    try {
                        // Building the image part sits in its own try so that a failure leaves
                        // body null and does not stop the submit.
                        requestFile =
                                RequestBody.create(MediaType.parse("image/*"),UpImageFile);
                         body = MultipartBody.Part.createFormData("file", UpImageFile.getName(), requestFile);
                    }catch (Exception e){}

                    try {
                        bikeNumber = RequestBody.create(MediaType.parse("text/plain"), bikeNumberText.getText().toString());
                    }  catch (Exception e) {
                        bikeNumber=null;
                    }
                    try {
                        String categorySelected="";
                        // Joins the ids with commas. For example, selected ids 3 and 7 give
                        // "3,7,", and the substring call then drops the trailing comma to give
                        // "3,7".
                        for(failureParkListItem categorySelectedItne : failureReportParkListAdapter.getSelectedPositions()){
                            categorySelected+=categorySelectedItne.getId()+",";
                        }
                        // With nothing selected the string is empty, so substring(0, -1) throws;
                        // the catch turns this into the "select a problem" toast and returns
                        // before any request is made.
                        categorySelected = categorySelected.substring(0,categorySelected.length()-1);
                        categoryIds = RequestBody.create(MediaType.parse("text/plain"),categorySelected);
                    }  catch (Exception e) {
                        Toast.makeText(getActivity(),R.string.select_problem_is_required,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The description is optional and is sent even when empty.
                        usr_msg = RequestBody.create(MediaType.parse("text/plain"), et_failure_desc.getText().toString());
                    }  catch (Exception e) {
                        usr_msg = null;
                    }
                    String userToken = new SharedPreference(getActivity()).getUserToken();
                    ((FailureReportActivity) getActivity()).getService().reportParkProblem(userToken,body,categoryIds,bikeNumber,usr_msg).enqueue(new ApiCallback<_ModelFailureReport>(getActivity()) {
                        @Override
                        public void onApiResponse(Call<OperationResult<_ModelFailureReport>> call, Response<OperationResult<_ModelFailureReport>> response) {
                            // Only an HTTP 200 body is read. A "0000" code means the report was
                            // accepted; any other code shows the server's own description.
                            if(response.code()==200){
                                if(response.body().getRespcode().equals("0000")) {
                                    // The user info in the reply is saved before the activity
                                    // closes, so the next screens can read it.
                                    new SharedPreference(getActivity()).updateUserInfo(response.body().getResult().getUserInfo());
                                    // RESULT_OK tells the screen that started this activity that a
                                    // report was filed.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    Toast.makeText(getActivity(),R.string.Report_registered,Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }else{
                                    new AlertHelper().popularShortAlert(getActivity(),response.body().getRespdesc(), R.drawable.ico_danger);
                                }
                            }else{
                                new AlertHelper().popularShortAlert(getActivity(),R.string.server_error, R.drawable.ico_danger);
                            }
                        }

                        @Override
                        public void onApiFailure(Call<OperationResult<_ModelFailureReport>> call, Throwable t) {
                            // Transport failures such as no connection show a generic connection
                            // alert and leave the form filled in.
                            new AlertHelper().popularShortAlert(getActivity(),R.string.connection_error, R.drawable.ico_danger);
                        }
                    });
                }
            }
        });
    }

    private void fillList() {
        // The row click callback is left empty; selection state comes from the adapter together
        // with the list's multiple choice mode.
        failureReportParkListAdapter.setonParkItemClickListener(new failureReportParkListAdapter.onParkItemClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        listView.setAdapter(failureReportParkListAdapter);
        // Multiple choice lets the user tick several problem categories, which become the
        // comma-separated id list sent on submit.
        listView.setChoiceMode(listView.CHOICE_MODE_MULTIPLE);
        // Setting the divider to null and its height to zero removes the lines between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }
}
