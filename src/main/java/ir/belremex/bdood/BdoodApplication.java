package ir.belremex.bdood;

import android.app.Application;

import ir.belremex.bdood.helper.AnalyticsHelper;

/**
 * Sets up, once per process, what the screens expect to be ready.
 */
public class BdoodApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsHelper.init(this);
    }
}
