/*
 * Gets a bike number by scanning a QR code. The scan fragment is shown through PageHandler only
 * once camera permission is available. returnResult packs the number into the result intent under
 * the key FailureReportActivity reads, sets the result code and finishes.
 */
package ir.belremex.bdood.presenter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.PageHandler;

public class GetBikeNumberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);

        // Without camera permission the request is issued and the answer decides:
        // onRequestPermissionsResult shows the scanner, or finishes this activity on a denial.
        if (checkCameraPermission())
            SetFragmentScan();
    }

    private boolean checkCameraPermission()
    {
        // Below API 23 permissions are granted at install, so no runtime request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        else
        {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                {
                    // Code 1004 is the one onRequestPermissionsResult checks.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
                }
                return false;
            }
        }

        return true;
    }


    public void returnResult(String bikeNumber,int resultCode)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller chooses resultCode, and FailureReportActivity only delivers the number when
        // it is RESULT_OK.
        bundle.putString("BUNDLE_EXTRA_BIKE_NUMBER_STRING", bikeNumber);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
    }

    private void SetFragmentScan()
    {
        PageHandler.getInstance().scanQr(this,R.id.Container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs BaseActivity's sorting and logging hooks first. An empty grantResults, as
        // when the request is interrupted, falls to the finish branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1004 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            SetFragmentScan();
        else if (requestCode == 1004)
            finish();
    }

}
