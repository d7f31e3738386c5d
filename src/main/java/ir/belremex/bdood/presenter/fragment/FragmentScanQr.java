/*
 * Lets the user identify a bike either by scanning its QR code or by typing its number. Both paths
 * hand the number back through the host GetBikeNumberActivity's returnResult, so the host must be
 * that activity. onCreateView inflates the layout, binds views, builds the scanner and wires the
 * mode toggles, in that order. onResume restarts the camera preview and onPause releases the
 * scanner's resources. A flag tracks whether the manual-entry overlay or the camera view is
 * showing.
 */
package ir.belremex.bdood.presenter.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.Constants;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.presenter.activity.GetBikeNumberActivity;
import ir.belremex.bdood.view.complexDialog;
import ir.belremex.qrscanner.CodeScanner;
import ir.belremex.qrscanner.CodeScannerView;
import ir.belremex.qrscanner.DecodeCallback;

public class FragmentScanQr extends BaseFragment {
    /**
     * Kept as a field so initCamera, which also runs from onResume, can find the scanner view.
     */
    View view;
    private CodeScanner mCodeScanner;

    LinearLayout l_btn_flashLight, l_btn_enterNumber, Layout_Enter_Number;
    View background_black;
    ImageView background_camera, btn_get_number_Enter, btn_info;
    EditText Et_bikeNumber;
    Button submit;
    TextView btn_get_number_text;

    /**
     * False means camera-scanning mode, the state the screen opens in; the enter-number button
     * flips it.
     */
    boolean isEnterNumberMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan_qr, container, false);
        // init must come before initCamera, because initCamera attaches the submit button's
        // listener and needs that field bound.
        init(view);
        initCamera();
        setListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(view, R.string.scan_qr_code);
    }

    private void setListener() {
        l_btn_flashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the torch state on each press.
                if (!mCodeScanner.isFlashEnabled()) {
                    mCodeScanner.setFlashEnabled(true);
                } else {
                    mCodeScanner.setFlashEnabled(false);
                }
            }
        });

        l_btn_enterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press swaps the overlay and camera background. The button's icon and label
                // always show the mode the user can switch to next. Leaving entry mode also hides
                // the soft keyboard so it does not cover the camera view.
                if (isEnterNumberMode) {
                    isEnterNumberMode = false;
                    Layout_Enter_Number.setVisibility(View.GONE);
                    background_black.setVisibility(View.GONE);
                    background_camera.setVisibility(View.VISIBLE);
                    btn_get_number_Enter.setImageResource(R.drawable.bdood_circle_image_number_bdood_active);
                    btn_get_number_text.setText(R.string.enter_code);
                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    isEnterNumberMode = true;
                    Layout_Enter_Number.setVisibility(View.VISIBLE);
                    background_black.setVisibility(View.VISIBLE);
                    background_camera.setVisibility(View.GONE);
                    btn_get_number_Enter.setImageResource(R.drawable.bdood_circle_image_qr_bdood_active);
                    btn_get_number_text.setText(R.string.scan_qr_code);
                }
            }
        });
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePopup();
            }
        });
    }

    /**
     * Shows the scanning guide items from Constants in a dialog; both its button and a cancel just
     * dismiss it.
     */
    private void GuidePopup() {
        final complexDialog complexDialog = new complexDialog(getActivity());
        complexDialog.setBtnTitle("تایید").setActiveOnLast(false)
                .SetPopupItem(Constants.getScanGuide())
                .setOnDialogActionListener(new complexDialog.onDialogAction() {
                    @Override
                    public void onButtonClick(View v) {
                        complexDialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        complexDialog.dismiss();
                    }
                }).build();
    }

    private void init(View v) {
        l_btn_flashLight = v.findViewById(R.id.l_btn_flashLight);
        l_btn_enterNumber = v.findViewById(R.id.l_btn_enterNumber);
        Layout_Enter_Number = v.findViewById(R.id.Layout_Enter_Number);
        background_black = v.findViewById(R.id.background_black);
        background_camera = v.findViewById(R.id.background_camera);
        // Glide loads the camera-area background image into the same view it is bound to.
        Glide.with(background_camera).load(R.drawable.background_scan_qr).into(background_camera);
        Et_bikeNumber = v.findViewById(R.id.Et_bikeNumber);
        submit = v.findViewById(R.id.btn_submit);
        btn_get_number_Enter = v.findViewById(R.id.btn_get_number_Enter);
        btn_get_number_text = v.findViewById(R.id.btn_get_number_text);
        btn_info = v.findViewById(R.id.btn_info);
    }

    private void initCamera() {
        CodeScannerView scannerView = view.findViewById(R.id.scanner_view);
        // The scanner is tied to the host activity and draws into the layout's scanner view.
        mCodeScanner = new CodeScanner(getActivity(), scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Decode results are posted to the main thread, because the toast and the host
                // activity call both touch the UI.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The QR code holds a link whose "bid" parameter is the bike number
                        if (result.toString().startsWith("http://www.bikeshare.example/download/app.html?bid=")) {
                            String result_string = result.toString().replace("http://www.bikeshare.example/download/app.html?bid=", "");
                            ((GetBikeNumberActivity) getActivity()).returnResult(result_string, Activity.RESULT_OK);
                        } else
                            Toast.makeText(getActivity(), "خطا در شناسایی قفل", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the camera area starts the preview again.
                mCodeScanner.startPreview();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is returned unchanged only when Validations.LockNumber accepts
                // it; otherwise a wrong-code toast is shown.
                if (new Validations().LockNumber(Et_bikeNumber.getText())) {
                    ((GetBikeNumberActivity) getActivity()).returnResult(Et_bikeNumber.getText().toString(), Activity.RESULT_OK);
                } else {
                    Toast.makeText(getActivity(), R.string.wrong_code, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // After onCreateView the scanner normally exists, so this restarts the preview. It builds
        // the scanner only if none was created.
        if (mCodeScanner != null) {
            mCodeScanner.startPreview();
        } else
            initCamera();

    }

    @Override
    public void onPause() {
        // Releases the camera while the fragment is paused; onResume starts the preview again.
        if (mCodeScanner != null)
            mCodeScanner.releaseResources();
        super.onPause();
    }


}
