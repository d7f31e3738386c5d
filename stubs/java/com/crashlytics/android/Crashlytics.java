// Stand-in for the Crashlytics crash-report SDK (com.crashlytics.android.Crashlytics): keeps and logs the user identity.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static String sUserIdentifier;
    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
        Log.d("Crashlytics", "user identifier " + sUserIdentifier);
    }

    public static void setUserName(String name) {
        sUserName = name;
        Log.d("Crashlytics", "user name " + sUserName);
    }
}
