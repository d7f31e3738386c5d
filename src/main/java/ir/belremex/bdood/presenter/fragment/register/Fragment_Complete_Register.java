/*
 * Collects the user's personal details for registration and sends them together with the device's
 * location. After the view is created, location permissions are checked. When they are granted, a
 * one-shot location request runs, which also prompts for GPS if it is off. Missing permission or
 * GPS opens a dialog that leads to system settings, and the return through onActivityResult tries
 * again. Text watchers, the gender radio group and the Persian date picker each call
 * updateSubmitButton, which enables submit only when every field is valid. SendData fills the
 * shared ModelCompleteRegister, which already holds coordinates if a fix arrived, and posts it;
 * success stores the returned splash data, continues through goFlow and tracks an event.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.helper.Patterns;
import ir.belremex.bdood.model.entity.networkRecive.ModelCompleteRegister;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelCompleteRegister;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.model.utility.Validations;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;
import ir.belremex.bdood.types.Gender;
import ir.belremex.bdood.view.SimpleDialogWrapper;
import ir.belremex.bdood.view.SimpleTextWatcher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_Complete_Register extends RegisterFragment
{
    /**
     * Each dialog is kept so that a call made while one is still showing reuses it instead of
     * stacking another copy.
     */
    private SimpleDialogWrapper locationDialog;
    private SimpleDialogWrapper gpsDialog;
    /**
     * Built in init; requestCurrentLocation and onDestroyView both use it, so it must exist before
     * either runs.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Holds the active one-shot callback so it can be replaced or removed; it is null until the
     * first request.
     */
    private LocationCallback locationCallback;
    EditText et_FirstName,et_NationalCode,et_LastName;
    Button submit;
    TextView Invait_Code_Submited,have_invait_code;
    TextView mBirthDateTxtView;
    EditText mFatherNameEditTxt;
    ImageView mGenderImgView;
    RadioGroup mGenderRadioGroup;
    /**
     * Created in onViewCreated. The location callback writes coordinates into it and SendData
     * writes the form values, so both fill one object.
     */
    private ModelCompleteRegister modelCompleteRegister;
    /**
     * Gregorian day-month-year pattern for the date sent to the server; the date shown on screen
     * uses the Persian calendar instead.
     */
    private String BIRTH_DATE_FORMAT = "dd-MM-yyyy";
    private Validations mValidator;
    /**
     * mGender and mBirthDate stay null until the user picks them, and updateSubmitButton keeps
     * submit disabled while either one is null.
     */
    private Gender mGender;
    private String mBirthDate;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_complete_register,container,false);
        init(view);
        setListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // The model is created here, after init has built fusedLocationProviderClient and before
        // any location fix can write to it.
        modelCompleteRegister=new ModelCompleteRegister();
        // If permissions are missing, checkLocationPermission starts the system request instead,
        // and the grant result is handled in onRequestPermissionsResult.
        if(checkLocationPermission())
            requestCurrentLocation();
    }

    /**
     * Callers reach this after a permission check. It runs the GPS check first, which may show the
     * settings dialog, and still sends the request. The callback removes itself after the first
     * non-null fix, so each call stores one location.
     */
    @SuppressLint("MissingPermission")
    private void requestCurrentLocation()
    {
        checkgpsEnable();
        // A LocationRequest with default settings; no interval or priority is set here.
        LocationRequest mLocationRequest = new LocationRequest();
        // A request still waiting for its fix is replaced here, and removed in onDestroyView.
        if (locationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A result without a last location is ignored, and the callback stays registered
                // to wait for the next one.
                if ( locationResult.getLastLocation() != null)
                {
                    // Coordinates are stored as decimal strings; for example, 35.7 becomes "35.7".
                    modelCompleteRegister.setLatitude(String.valueOf(locationResult.getLastLocation().getLatitude()));
                    modelCompleteRegister.setLongitude(String.valueOf(locationResult.getLastLocation().getLongitude()));
                    // Removing itself after the first usable fix is what makes the request
                    // one-shot.
                    fusedLocationProviderClient.removeLocationUpdates(this);
                }
            }
        };
        // With a null looper, callbacks are delivered on the calling thread's looper.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
    }
    /**
     * Returns true only when both location permissions are already held; otherwise it asks for the
     * missing ones and returns false.
     */
    private boolean checkLocationPermission() {
        String[] permissions= new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        // Before Android 6.0, permissions are granted at install time, so nothing needs to be
        // asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Only missing permissions are requested. For example, fine denied and coarse granted
        // gives a one-element request for fine location.
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            // Code 1002 ties this request to the matching branch in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1002);
            return false;
        }

        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1003 is used by both settings screens, app details and location sources, so a
        // return from either lands here.
        if (requestCode == 1003)
        {
            // Only fine location is checked. If it is still missing, the permission dialog
            // reopens. Otherwise requestCurrentLocation runs, which checks GPS again and reopens
            // the GPS dialog if it is still off.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
                openPopUpNeedLocation();
            } else
                requestCurrentLocation();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
    private void checkgpsEnable()
    {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = false;
        // Any exception from the provider check leaves gpsEnable false, so it is treated as GPS
        // being off and the dialog opens.
        try {
            gpsEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!gpsEnable) {
            openPopupNeedGps();
        }
    }
    @Override
    public void onRequestPermissionsResult( int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is returned from early, so no dialog is shown.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1002) {
            // Only the first result is read. It belongs to the first permission in the request,
            // which is fine location whenever that one was missing.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                requestCurrentLocation();
            } else
                openPopUpNeedLocation();
        }
    }

    private void openPopUpNeedLocation() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls do not open duplicates.
        if (locationDialog == null || !locationDialog.getDialog().isShowing())
        {
            locationDialog = new SimpleDialogWrapper(getActivity());
            locationDialog.setText(getResources().getString(R.string.no_gps_access))
                    .setBtnTitle(getResources().getString(R.string.location_settings))
                    .setCancelable(false)
                    .setImageResource(R.drawable.popupgeneralerror)
                    .setOnDialogAction(new SimpleDialogWrapper.onDialogAction()
                    {
                        @Override
                        public void onButtonClick( View view)
                        {
                            if(!isDetached())
                            {
                                // start default android new settings activity for accept needed Permission by User
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: URI opens this app's own details screen in system
                                // settings, where location permission can be granted.
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                // Request code 1003 sends the return to onActivityResult, which
                                // checks the permission again.
                                startActivityForResult(intent, 1003);
                                getActivity().overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                                locationDialog.getDialog().dismiss();
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // finishAffinity finishes this activity and the activities below it in
                            // the task that share its affinity.
                            if(!isDetached())
                                getActivity().finishAffinity();
                        }

                    }).show();
        }
    }
    private void openPopupNeedGps()
    {
        // Does nothing unless the fragment is attached, since building the dialog needs
        // getActivity and getResources.
        if (isAdded())
        {
            if (gpsDialog == null || !gpsDialog.getDialog().isShowing())
            {
                gpsDialog = new SimpleDialogWrapper(getActivity());
                gpsDialog.setText(getResources().getString(R.string.no_gps))
                        .setBtnTitle(getResources().getString(R.string.location_settings))
                        .setCancelable(false)
                        .setImageResource(R.drawable.bdood_bike)
                        .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                            @Override
                            public void onButtonClick( View view) {
                                if (isAdded()) {
                                    // Opens the system location source settings; the return is
                                    // handled in onActivityResult under the same 1003 code as the
                                    // permission screen.
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1003);
                                    getActivity().overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
                                    gpsDialog.getDialog().dismiss();
                                }
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(!isDetached())
                                    getActivity().finishAffinity();
                            }
                        }).show();
            }
        }
    }

    private void init(View view) {
        // The client is created here with the activity, so location calls need init to have run
        // first.
        fusedLocationProviderClient=new FusedLocationProviderClient(getActivity());
        mBirthDateTxtView =view.findViewById(R.id.birthDateTxtView);
        mFatherNameEditTxt=view.findViewById(R.id.fatherNameEditTxt);
        mGenderImgView=view.findViewById(R.id.genderImgView);
        mGenderRadioGroup=view.findViewById(R.id.genderRadioGroup);
        et_FirstName=view.findViewById(R.id.et_FirstName);
        et_LastName=view.findViewById(R.id.et_LastName);
        et_NationalCode=view.findViewById(R.id.et_NationalCode);
        have_invait_code=view.findViewById(R.id.have_invait_code);
        Invait_Code_Submited=view.findViewById(R.id.Invait_Code_Submited);
        submit=view.findViewById(R.id.submit);
        mValidator = new Validations();
        submit.setEnabled(false);  // disabled until all fields are valid
        // One watcher is shared by the four text fields, so an edit in any of them runs the full
        // validation again.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                updateSubmitButton(); // check validation and control state of button
            }
        };
        et_FirstName.addTextChangedListener(textWatcher);
        et_LastName.addTextChangedListener(textWatcher);
        et_NationalCode.addTextChangedListener(textWatcher);
        mFatherNameEditTxt.addTextChangedListener(textWatcher);
        setToolbarTitle(view,R.string.hint_fill_info);
        view.findViewById(R.id.bikesParkingsContainer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PageHandler.getInstance().mapPreviewActivity(getActivity());
            }
        });

        // The three gender icons are preloaded into Glide's cache so that swapping the image on a
        // gender change does not wait for decoding.
        Glide.with(view).load(R.drawable.ic_gender_male_56dp).preload();
        Glide.with(view).load(R.drawable.ic_gender_female_56dp).preload();
        Glide.with(view).load(R.drawable.ic_gender_other_56dp).preload();

        mGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the male and female buttons set mGender. Any other checked id leaves
                // mGender as it was but still runs validation again.
                switch (checkedId) {
                    case R.id.maleRadioBtn:
                        mGender = Gender.MALE;
                        Glide.with(group).load(R.drawable.ic_gender_male_56dp).into(mGenderImgView);
                        break;
                    case R.id.femaleRadioBtn:
                        mGender = Gender.FEMALE;
                        Glide.with(group).load(R.drawable.ic_gender_female_56dp).into(mGenderImgView);
                        break;
                }
                updateSubmitButton();
            }
        });
        mBirthDateTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePickerDialog();
            }
        });
    }
    private void updateSubmitButton() {
        // this method check all fields for control text of all EditText validation
        // and if all conditions validate then change state of button to active mode
        String firstName = et_FirstName.getText().toString();
        String lastName = et_LastName.getText().toString();
        String nationalCode = et_NationalCode.getText().toString();
        String fatherName = mFatherNameEditTxt.getText().toString();
        // Submit is enabled only when all six checks pass. For example, valid names and national
        // code with a date chosen but no gender gives false. Names are checked with
        // Patterns.nameMatches here, while SendData checks them again with Validations.
        boolean hasAllFields =
                Patterns.nameMatches(firstName)
                        && Patterns.nameMatches(lastName)
                        && Patterns.nameMatches(fatherName)
                        && mBirthDate != null
                        && mGender != null
                        && mValidator.NationalCode(nationalCode);

        submit.setEnabled(hasAllFields);
    }
    private void openDatePickerDialog() {
        // The picker opens on today's date.
        PersianCalendar initDate = new PersianCalendar();
        PersianDatePickerDialog datePickerDialog = new PersianDatePickerDialog(getActivity());
        datePickerDialog.setDividerColor(ContextCompat.getColor(getActivity(), R.color.bdoodPrimary));
        datePickerDialog.setPositiveButtonString(getString(R.string.ok));
        datePickerDialog.setNegativeButton(getString(R.string.cancel));
        datePickerDialog.setTodayButtonVisible(false);
        datePickerDialog.setInitDate(initDate);
        datePickerDialog.setMaxYear(-1);
        // The earliest selectable year is 1300 in the picker's Persian calendar.
        datePickerDialog.setMinYear(1300);
        datePickerDialog.setListener(new Listener() {
            @Override
            public void onDateSelected(PersianCalendar persianCalendar) {
                onBirthDateSelected(persianCalendar);
            }

            // Dismissing the picker changes nothing, so a date chosen earlier is kept.
            @Override
            public void onDismissed() {

            }
        });
        datePickerDialog.show();
    }
    private void onBirthDateSelected(PersianCalendar persianCalendar) {
        // Locale.US keeps the digits Latin whatever the device locale, so the server receives, for
        // example, "25-07-1991" for 25 July 1991.
        DateFormat localDateFormat = new SimpleDateFormat(BIRTH_DATE_FORMAT, Locale.US);
        mBirthDate = localDateFormat.format(persianCalendar.getTime());
        // The shown text is the Persian year/month/day without zero padding, so a fifth month
        // shows as 5, not 05.
        String persianDateText = String.valueOf(persianCalendar.getPersianYear()) + "/" +
                persianCalendar.getPersianMonth() +
                "/" +
                persianCalendar.getPersianDay();
        mBirthDateTxtView.setText(persianDateText);
        // Setting mBirthDate here can be what allows updateSubmitButton to enable submit.
        updateSubmitButton();
    }

    private void setListener()
    {
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SendData();
            }
        });
        have_invait_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the invite-code page inside the activity's container view.
                PageHandler.getInstance().EnterInviteCode(getActivity(), R.id.container);
            }
        });
    }
    private void SendData()
    {
        String firstName= et_FirstName.getText().toString();
        String lastName= et_LastName.getText().toString();
        String nationalCode=et_NationalCode.getText().toString();
        String fatherName=mFatherNameEditTxt.getText().toString();
        Validations validations= new Validations();
        // Validates again on submit with Validations: names first, then the national code. Each
        // failure shows its own toast and sends nothing.
        if(validations.userName(firstName)  && validations.familyName(lastName))
        {
            if(validations.NationalCode(nationalCode))
            {
                submit.setEnabled(false); // for don`t send data more than one time
                modelCompleteRegister.setFirstName(firstName);
                modelCompleteRegister.setLastName(lastName);
                modelCompleteRegister.setFatherName(fatherName);
                modelCompleteRegister.setNationalCode(nationalCode);
                // mBirthDate is the Gregorian dd-MM-yyyy string, and mGender is the value chosen
                // in the radio group.
                modelCompleteRegister.setBirthDate(mBirthDate);
                modelCompleteRegister.setGender(mGender);
                // Latitude and longitude are not set here; the model carries whatever the location
                // callback stored before submit, if anything.
                modelCompleteRegister.setUserId(new SharedPreference(getActivity()).getUserId());
                // The package name and version are sent as fixed values.
                modelCompleteRegister.setPackageName("ir.belremex.bdood");
                modelCompleteRegister.setCurrentVersion(String.valueOf(19));
                Helper.hideKeyboard(getActivity());
                ((RegisterAcivity) getActivity()).getService().UserEditInfo(
                        new SharedPreference(getActivity()).getUserToken(), modelCompleteRegister
                ).enqueue(new ApiCallback<_ModelCompleteRegister>
                        (getActivity())
                {
                    @Override
                    public void onApiResponse(Call<OperationResult<_ModelCompleteRegister>> call, Response<OperationResult<_ModelCompleteRegister>> response)
                    {
                       // Re-enabled first, so every response branch leaves submit usable for
                       // another try.
                       submit.setEnabled(true);
                       if (response.code() == 200 )
                       {
                           if(response.body().getRespcode().equals("0000"))
                           {
                               // The splash data from the result replaces the stored copy before
                               // goFlow; onResume reads this same stored splash.
                               new SharedPreference(getActivity()).setSplash(response.body().getResult().getSplash());
                               ((RegisterAcivity) getActivity()).goFlow();

                               // Tracked after goFlow, with the encrypted phone number from
                               // getEncryptedPNumber as the event value.
                               AdTraceEvent event = new AdTraceEvent("EVENT_TOKEN");
                               event.setEventValue(getEncryptedPNumber());
                               AdTrace.trackEvent(event);
                           }
                           else
                           {
                               Toast.makeText(getActivity(),response.body().getRespdesc(),Toast.LENGTH_SHORT).show();
                           }
                       }
                       else
                       {
                           // Any HTTP status other than 200 shows the generic server error.
                           Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();
                       }
                    }

                    @Override
                    public void onApiFailure(Call<OperationResult<_ModelCompleteRegister>> call, Throwable t) {
                        // A network failure also re-enables submit before showing the connection
                        // error.
                        submit.setEnabled(true);
                        Toast.makeText(getActivity(),R.string.connection_error,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
            {
                Toast.makeText(getActivity(), R.string.Error_National_code,Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), R.string.Error_UserName_Family,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an empty string when no phone number is stored or encryption throws; otherwise it
     * returns Helper.encPhoneNumber's result.
     */
    private String getEncryptedPNumber()
    {
        String encryptedPNumber = "";
        try {
            String phoneNumber = new SharedPreference(getActivity()).getPhoneNumber();
            if (phoneNumber != null)
                encryptedPNumber = Helper.encPhoneNumber(phoneNumber);
        } catch (Exception e) {
        }
        return encryptedPNumber;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reads acceptChecked from the stored splash data's user info on every resume.
        boolean acceptChecked= new SharedPreference(getActivity()).getSplash().getUserInfo().getAcceptChecked();
        // Either an invite code reported by RegisterAcivity or acceptChecked swaps the invite link
        // for the submitted label; nothing here shows the link again.
        if (((RegisterAcivity)getActivity()).getInvateCode() || acceptChecked)
        {
            have_invait_code.setVisibility(View.GONE);
            Invait_Code_Submited.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback keeps a fix that arrives after the view is gone from writing into
        // the model, and stops location updates from continuing.
        if (locationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }
}
