/*
 * Collects what the app reports about itself and the device: the Android ID, the package name, a
 * fixed version code, the SDK level, and the maker and model.
 */
package ir.belremex.bdood.model.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version code, written as 19 wherever the code sends it.
     */
    public int getCurrentVersion() {
        return 19;
    }

    public int getSoftwareVersion() {
        // The numeric API level of the running system, such as 33, not the release name.
        return Build.VERSION.SDK_INT;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
