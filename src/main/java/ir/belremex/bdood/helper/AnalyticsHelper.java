/*
 * Logs lock events to Firebase Analytics, each tagged with user details read from stored
 * preferences, two timestamps and fixed app version values. init has to run with a Context before
 * getInstance returns a non-null helper. Each log method builds its bundle through createBundle,
 * then adds the host class name, bike number and a description before logging.
 */
package ir.belremex.bdood.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.belremex.bdood.model.entity.networkSend._ModelUserInfo;
import ir.belremex.bdood.model.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsHelper {

    private static AnalyticsHelper INSTANCE;

    private FirebaseAnalytics mAnalytics;
    private Context mContext;

    private AnalyticsHelper(Context context) {
        mContext = context;
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void init(Context context){
        // Each call replaces the shared instance, and later bundles read preferences through the
        // context given here.
        INSTANCE = new AnalyticsHelper(context);
    }

    public static AnalyticsHelper getInstance(){
        return INSTANCE;
    }

    public Bundle createBundle(){
        final Bundle bundle = new Bundle();

        final SharedPreference pref = new SharedPreference(mContext);

        // With no stored user token the bundle comes back empty, so such events carry only the
        // fields the log methods add.
        if (pref.getUserToken() != null) {
            final int userId = pref.getUserId();
            bundle.putInt("user_id", userId);

            // Expects a stored splash response with user info whenever a token exists.
            final _ModelUserInfo userInfo = pref.getSplash().getUserInfo();
            bundle.putString("user_mobile"    , userInfo.getMobileNumber());
            bundle.putString("user_national_id"    , userInfo.getNationalCode());
            bundle.putString("user_first_name", userInfo.getFirstName());
            bundle.putString("user_last_name" , userInfo.getLastName());


            // Locale.US keeps the digits Western whatever the device locale is.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            final String georgianDateTime = dateFormat.format(new Date());
            bundle.putString("georgian_date_time", georgianDateTime);

            final PersianCalendar persianCalendar = new PersianCalendar();
            final String persianDateTime = persianCalendar.getPersianShortDateTime();
            bundle.putString("persian_date_time", persianDateTime);

            // Version and market values are fixed here rather than read from the build.
            final int versionCode = 19;
            bundle.putInt("version_code", versionCode);

            final String versionName = "1.1.8";
            bundle.putString("version_name", versionName);

            final String marketName = "BDOOD";
            bundle.putString("market_name", marketName);
        }

        return bundle;
    }

    public void logLockFail(Class hostClass, String bikeId, String lockFailDesc){

        final Bundle bundle = createBundle();

        // getSimpleName drops the package, so the event records only the class name of the calling
        // screen.
        bundle.putString("host_view", hostClass.getSimpleName());
        bundle.putString("lock_fail_desc", lockFailDesc);
        bundle.putString("bike_number", bikeId);

        mAnalytics.logEvent("lock_fail", bundle);
    }

    public void logLockResult(Class hostClass, String bikeId, String lockResultDesc) {

        final Bundle bundle = createBundle();

        bundle.putString("host_view", hostClass.getSimpleName());
        bundle.putString("lock_result_desc", lockResultDesc);
        bundle.putString("bike_number", bikeId);

        mAnalytics.logEvent("lock_result", bundle);
    }

}
