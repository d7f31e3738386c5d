/*
 * Base class for the app's screens, adding shared setup on top of AppCompatActivity. Its base
 * context is wrapped by ViewPump before any layout is inflated, and each creation sets up the
 * notification channel, logs the launching intent's extras and stores a fresh Firebase instance
 * token. Both setContentView overloads wire a back button when the layout has one; the toolbar
 * title helpers likewise expect setContentView to have run first. Permission results are sorted
 * into granted, denied and permanently denied groups and passed to overridable hooks. Subclasses
 * reach the network through getService.
 */
package ir.belremex.bdood.presenter.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.network.ApiService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.view.TextViewIranSans;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation, not once per app start, so the channel setup, extras
        // logging and token refresh repeat for each screen opened.
        notification();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping here, rather than in onCreate, is what lets ViewPump intercept every inflation
        // for this activity, since attachBaseContext runs before any view exists.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        // The lookup must follow super.setContentView because backBtn only exists once the layout
        // is inflated; layouts without it skip the wiring.
        ImageButton imageButton = findViewById(R.id.backBtn);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Same wiring as the View overload, so a back button works whichever form a subclass uses.
        ImageButton imageButton = findViewById(R.id.backBtn);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
        }
    }

    private void notification()
    {
        //region notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            // On API 26 and up notifications need a channel. Creating one with an id that already
            // exists does not add a duplicate, so repeating this each time an activity is created
            // is harmless.
            String channelName = getString(R.string.app_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Writes every intent extra to the debug log as key and value; an intent with no extras
        // skips the loop.
        if (getIntent().getExtras() != null)
        {
            for (String key : getIntent().getExtras().keySet())
            {
                Object value = getIntent().getExtras().get(key);
                Log.d("notif oomad","Key: " + key + " Value: " + value);
            }
        }

        // The token arrives asynchronously, so the listener runs after onCreate has returned. A
        // failed task leaves the stored token unchanged, and a successful one overwrites it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        SharedPreference shdPreference= new SharedPreference(BaseActivity.this);
                        shdPreference.setFireBaseToken(token);
                    }
                });
        //endregion

    }

    /**
     * Each call goes through the ApiProvider singleton, so all activities share the same
     * ApiService.
     */
    public ApiService getService()
    {
        return ApiProvider.getInstance()
                .getApiService();
    }


    /**
     * Returns true only when the colour was applied (API 21 and up); on older versions the status
     * bar is left untouched and false is returned.
     */
    public final boolean setStatusBarColor(@ColorInt int statusBarColor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // TAG_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is required.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Set status bar color programmatically
            window.setStatusBarColor(statusBarColor);

            return true;
        }

        return false;
    }

    /**
     * Does nothing if the layout has no toolbar_titleTxtView, so call it after setContentView or
     * the title is silently skipped.
     */
    protected final void setToolbarTitle(@StringRes int titleResId)
    {
        TextViewIranSans textViewIranSans = findViewById(R.id.toolbar_titleTxtView);
        if (textViewIranSans != null)
        {
            textViewIranSans.setText(titleResId);
        }
    }

    protected final void setToolbarTitle(String title)
    {
        TextViewIranSans textViewIranSans = findViewById(R.id.toolbar_titleTxtView);
        if (textViewIranSans != null)
        {
            textViewIranSans.setText(title);
        }
    }


    protected final boolean needRequestPermissionRationale(@NonNull String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission);
    }

    /**
     * Classifies each answer by index. For example, permissions [CAMERA, LOCATION] with results
     * [GRANTED, DENIED] and no rationale pending for LOCATION give granted=[CAMERA] and
     * permanentlyDenied=[LOCATION], with denied left empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final List<String> grantedPermissions = new ArrayList<>();
        final List<String> deniedPermissions = new ArrayList<>();
        final List<String> deniedForEverPermissions = new ArrayList<>();

        for (int i = 0; i < grantResults.length; i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                grantedPermissions.add(permissions[i]);
            } else
            {
                // After a denial, false from shouldShowRequestPermissionRationale means the user
                // chose not to be asked again, so the permission counts as permanently denied.
                if (!needRequestPermissionRationale(permissions[i]))
                {
                    deniedForEverPermissions.add(permissions[i]);
                } else
                {
                    deniedPermissions.add(permissions[i]);
                }
            }
        }

        // Each hook is called at most once per result and only with its own group, in the order
        // granted, denied, permanently denied; empty groups trigger no call.
        if (grantedPermissions.size() > 0)
        {
            onPermissionsGranted(requestCode, grantedPermissions.toArray(new String[grantedPermissions.size()]));
        }

        if (deniedPermissions.size() > 0)
        {
            onPermissionsDenied(requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]));
        }

        if (deniedForEverPermissions.size() > 0)
        {
            onPermissionsPermanentlyDenied(requestCode, deniedForEverPermissions.toArray(new String[deniedForEverPermissions.size()]));
        }
    }

    /**
     * The default hooks only log the group size; subclasses override them to react.
     */
    protected void onPermissionsGranted(int requestCode, String[] permission)
    {
        Log.d("test123", "granted :" + permission.length);
    }

    protected void onPermissionsDenied(int requestCode, String[] permission)
    {
        Log.d("test123", "denied :" + permission.length);

    }

    protected void onPermissionsPermanentlyDenied(int requestCode, String[] permission)
    {
        Log.d("test123", "denied for ever :" + permission.length);

    }
}
