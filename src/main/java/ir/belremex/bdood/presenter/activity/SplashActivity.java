/*
 * If the stored tour count is 0, the activity starts the tour and closes itself. Otherwise it sets
 * its layout and registers itself and its container id with the PageHandler singleton. Activity
 * results, and the result of permission request 1001, go to whatever getRegisterSplash returns
 * when that is not null.
 */
package ir.belremex.bdood.presenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;

/**
 * The launcher. Shows the tour until it has been seen once, otherwise hosts the splash fragment,
 * which routes the user on. The payment gateway returns here with the "msg_from_browser" extra.
 */
public class SplashActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (new SharedPreference(this).getTourCount() == 0) {
            startActivity(TourActivity.createIntent(this));
            // finish takes this activity off the back stack, and return skips the layout and
            // registration below.
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        PageHandler.getInstance().RegisterSplash(this, R.id.splash_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when nothing is registered, so the result then stops at super.
        if (PageHandler.getInstance().getRegisterSplash() != null)
            PageHandler.getInstance().getRegisterSplash().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1001 is forwarded, and internetCheck runs whether or not the permission was
        // granted, because grantResults is not read.
        if (requestCode == 1001 && PageHandler.getInstance().getRegisterSplash() != null)
            PageHandler.getInstance().getRegisterSplash().internetCheck();
    }
}
