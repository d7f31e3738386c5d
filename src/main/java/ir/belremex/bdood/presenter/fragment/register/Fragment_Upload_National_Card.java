/*
 * Lets the user pick a photo of the national card and upload it. A button tap runs
 * checkPermissions. If camera and storage are all granted, getImage launches the picker with
 * request 1203. Otherwise the missing permissions are requested with code 1006, and
 * onRequestPermissionsResult opens the picker once all are granted. onActivityResult shows the
 * chosen bitmap and calls changeAction, which makes the same button compress the image to a cache
 * file and upload it. On a "0000" respcode it records an AdTrace event, stores the returned user
 * info in the saved splash config and calls the activity's goFlow.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelUploadNationalCard;
import ir.belremex.bdood.model.utility.ImagePicker;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_Upload_National_Card extends RegisterFragment {
    ImageView nationalCard_image;
    Button btn_get_image;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_upload_national_card,container,false);
        init(view);
        setListener();
        return view;

    }
    private void init(View view){
        btn_get_image=view.findViewById(R.id.btn_get_image);
        nationalCard_image=view.findViewById(R.id.nationalCard_image);
        setToolbarTitle(view,R.string.NationalCardImage);
        // Tapping this container opens the map preview through PageHandler, separate from the
        // upload flow.
        view.findViewById(R.id.bikesParkingsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageHandler.getInstance().mapPreviewActivity(getActivity());
            }
        });
    }
    private void setListener(){
        btn_get_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens right away only when everything is already granted. Otherwise
                // it opens later from onRequestPermissionsResult.
                if(checkPermissions()){
                    getImage();
                }
            }
        });
    }
    //region permissions
    private boolean checkPermissions() {
        String[] permissions = {        Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE

        };
        // Before API 23 (M), permissions are granted at install time, so there is nothing to
        // request at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        List<String> permissionsNeeded = new ArrayList<String>();

        for (String permission : permissions) {
            // Only permissions that are not yet granted are collected, so the system dialog asks
            // for just those.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(permission);

        }
        if (!permissionsNeeded.isEmpty()) {
            // 1006 must match the check in onRequestPermissionsResult. Returning false keeps the
            // click from opening the picker before the user has answered.
            ActivityCompat.requestPermissions(getActivity(), permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1006);
            return false;

        } else
            return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1006) {
            // An empty grantResults counts as not granted, and a single denied entry also makes
            // granted false. The picker opens only when every requested permission was granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults)
                if (result != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            if (granted)
                getImage();
            else
                checkPermissions();

        }


    }
    //endregion
    //region initImage
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1203 is the request code getImage passes to startActivityForResult.
            case 1203:
                Bitmap bitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
                // A null bitmap, such as from a cancelled pick, leaves the image and the button
                // unchanged.
                if (bitmap != null) {
                    nationalCard_image.setImageBitmap(bitmap);
                    // The button changes role only once a bitmap is available to send.
                    changeAction(bitmap);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    private void changeAction(final Bitmap bitmap) {
        btn_get_image.setText(R.string.Send_image);
        // setOnClickListener replaces the picking listener, so from now on this button uploads the
        // captured bitmap and no longer opens the picker.
        btn_get_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is fixed in the cache directory, so each upload overwrites the
                // previous file.
                File file = new File(getActivity().getCacheDir(), "nationalcard.jpg");
                try {
                    file.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // JPEG quality 60 on the 0–100 scale gives a smaller upload than full quality,
                    // at some loss of detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    // The exception is only printed, and the code below goes on to build the
                    // request from the file.
                    e.printStackTrace();
                }

                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                // The multipart field is named "file" and carries the file name
                // "nationalcard.jpg". The request is sent with the user token from
                // SharedPreference.
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                ((RegisterAcivity)getActivity()).getService().UploadNationalCard(new SharedPreference(getActivity()).getUserToken(), body).enqueue(new ApiCallback<_ModelUploadNationalCard>(getActivity()) {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelUploadNationalCard>> call, Response<OperationResult<_ModelUploadNationalCard>> response) {
                        if(response.code()==200){
                            // Only the "0000" respcode updates stored state and moves on. Other
                            // codes show the server's respdesc.
                            if(response.body().getRespcode().equals("0000")) {
                                AdTraceEvent adTraceEvent = new AdTraceEvent("ADTRACE_EVENT_TOKEN");
                                AdTrace.trackEvent(adTraceEvent);
                                // The saved splash config is read, updated and written back so
                                // that later reads get the user info returned by the upload.
                                _ModelConfigSplash splash = new SharedPreference(getActivity()).getSplash();
                                splash.getUserInfo().setNationalCardState("UPLOADED");
                                splash.setUserInfo(response.body().getResult().getUserInfo());
                                // The splash is saved before goFlow is called, so it is stored by
                                // the time the activity moves on.
                                new SharedPreference(getActivity()).setSplash(splash);
                                ((RegisterAcivity) getActivity()).goFlow();
                            } else
                                Toast.makeText(getActivity(),response.body().getRespdesc(),Toast.LENGTH_SHORT).show();

                        }else
                            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelUploadNationalCard>> call, Throwable t) {
                        // After a failure the button keeps its upload action, so tapping it again
                        // retries with the same bitmap.
                        Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    public void getImage() {

        Intent intent = ImagePicker.getPickImageIntent(getActivity());
        // The request code 1203 ties this launch to the matching case in onActivityResult.
        startActivityForResult(intent, 1203);
    }
    //endregion
}
