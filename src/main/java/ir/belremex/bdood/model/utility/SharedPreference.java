/*
 * Stores the app's session data and settings in one private Android preferences file, mostly as a
 * setter and getter per value plus a few counters. Most methods reopen that file by name, while
 * some use the handle the constructor opened; both reach the same file. The splash configuration
 * is stored as a single Gson JSON string. The user-info, trip and payment helpers each read it
 * with getSplash, change the object, then write it back with setSplash. setSplash also adds a
 * "Bearer " prefix to the user token if it lacks one, and copies it into the token key that
 * setUserToken and getUserToken use.
 */
package ir.belremex.bdood.model.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelUserInfo;

import java.util.ArrayList;
import java.util.List;

public class SharedPreference {
    /**
     * Shared serializer that turns the splash configuration into JSON and back.
     */
    Gson gson;
    /**
     * Handle opened once in the constructor; the suspension, bike-guide and payment-origin methods
     * use it, as does the token write inside setSplash.
     */
    SharedPreferences sharedPreferences;
    Context context;

    /**
     * The context is kept because most accessors call getSharedPreferences on it again rather than
     * using the field.
     */
    public SharedPreference(Context context) {
        gson = new Gson();
        this.context = context;
        sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
    }

    public void setSplashText(String text) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            editor.putString("f03634a8226a10e65738c5468c8dd0a0", text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // commit writes to storage before returning and returns a success flag, which is not
        // checked here.
        editor.commit();
    }

    public String getSplashText() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        String result = "";
        try {
            // The welcome string resource is the default, so a first launch gets the welcome text
            // instead of null.
            result = sharedPreferences.getString("f03634a8226a10e65738c5468c8dd0a0", context.getResources().getString(R.string.wellcome));
            if (result == null)
                result = context.getResources().getString(R.string.wellcome);
        } catch (Exception e) {
            // Reached for example when the key holds a non-string value, because getString then
            // throws ClassCastException; the caller still gets the welcome text.
            result = context.getResources().getString(R.string.wellcome);
        }
        return result;
    }

    public void setPhoneNumber(String phoneNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("c94a65d56be17e075526dd3638b6", phoneNumber);
        editor.commit();
    }

    public String getPhoneNumber() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        // Returns null when no number was saved or after LogOut removed it.
        return sharedPreferences.getString("c94a65d56be17e075526dd3638b6", null);

    }

    public void setDepositCheck() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only true is ever written, and LogOut does not touch this key, so getDepositCheck stays
        // true once this runs.
        editor.putBoolean("abc55kj444oir9633ah09ma16dno85s", true);
        editor.commit();
    }

    public boolean getDepositCheck() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("abc55kj444oir9633ah09ma16dno85s", false);
    }

    public void setUserId(Integer userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putInt takes a primitive, so the Integer is unboxed and a null argument throws
        // NullPointerException.
        editor.putInt("e86c0906db519a130bcc64d2ce116276", userId);
        editor.commit();
    }

    public Integer getUserId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        // Returns 0 when no id is stored, including after LogOut.
        return sharedPreferences.getInt("e86c0906db519a130bcc64d2ce116276", 0);
    }

    public void setPassword(String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("b0f1b10cfae317a58ee9c4d589dbea28", password);
        editor.commit();
    }

    public String getPassword() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        return sharedPreferences.getString("b0f1b10cfae317a58ee9c4d589dbea28", null);
    }


    public void setFireBaseToken(String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cd9c5d2960e5f898cb148b7532", token);
        editor.commit();
    }

    public String getFireBaseToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        return sharedPreferences.getString("cd9c5d2960e5f898cb148b7532", null);
    }

    public void setTripEnd(String tripId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("aba5e9c180268bf4ae673eadae575fce", tripId);
        editor.commit();
    }

    public String getTripEnd() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        return sharedPreferences.getString("aba5e9c180268bf4ae673eadae575fce", null);
    }

    /**
     * Exposes the whole store so callers can read or write keys this class has no method for.
     */
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
    }

    public void setSplash(_ModelConfigSplash modelSplash) {
        try {
            // Example: a token "abc" becomes "Bearer abc", while "Bearer abc" is left unchanged
            // and the token key is not rewritten.
            if (!modelSplash.getUserInfo().getToken().startsWith("Bearer ")) {
                modelSplash.getUserInfo().setToken("Bearer " + modelSplash.getUserInfo().getToken());
                // apply saves in the background; the token key is written only when the prefix had
                // to be added.
                sharedPreferences.edit().putString("pref_token", modelSplash.getUserInfo().getToken()).apply();
            }
        } catch (Exception ignored) {

        }

        // This is a separate try block, so the configuration is still saved when the token step
        // failed, for example because userInfo or its token was null.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The whole object is serialized, including any token prefixed just above.
            editor.putString("bad9bda3f6ccaddf45bc4b2f856fa657", gson.toJson(modelSplash));
            editor.commit();
        } catch (Exception ignored) {
        }
    }

    public _ModelConfigSplash getSplash() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        // Gson returns null for a null string, so before anything is saved this returns null and
        // the read-modify-write helpers below would throw; setSplash must have run first.
        return gson.fromJson(sharedPreferences.getString("bad9bda3f6ccaddf45bc4b2f856fa657", null), _ModelConfigSplash.class);
    }


    public void setUserToken(String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Expects the raw token and always adds the prefix: "abc" is stored as "Bearer abc",
        // without the prefix check that setSplash does.
        editor.putString("pref_token", "Bearer " + token);
        editor.commit();
    }

    public String getUserToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        return sharedPreferences.getString("pref_token", null);
    }

    public void updateUserInfo(_ModelUserInfo userInfo) {
        _ModelConfigSplash configSplash = getSplash();
        // Saving goes through setSplash, so the new user info's token also gets the prefix check.
        configSplash.setUserInfo(userInfo);
        setSplash(configSplash);
    }

    public void setStartTrip(_ModelTrip startTrip) {
        _ModelConfigSplash configSplash = getSplash();
        // A new one-element list replaces whatever trips were stored before, so only this trip
        // remains.
        List<_ModelTrip> startedTrips = new ArrayList<>();
        startedTrips.add(startTrip);
        configSplash.setStartedTrips(startedTrips);
        setSplash(configSplash);
    }

    public void clearStartedTrips() {
        _ModelConfigSplash configSplash = getSplash();
        // An empty list rather than null, so the saved JSON holds an empty array and readers can
        // take its size.
        configSplash.setStartedTrips(new ArrayList<>());
        setSplash(configSplash);
    }

    public void setPaymentTrue() {
        _ModelConfigSplash modelSplash = getSplash();
        // Requires the stored configuration to contain user info; otherwise this throws
        // NullPointerException.
        modelSplash.getUserInfo().setMembershipPaid(true);
        setSplash(modelSplash);
    }

    public void RemoveUnpaidTrip() {
        _ModelConfigSplash configSplash = getSplash();
        // Only the first entry, index 0, is removed; on an empty list nothing is removed, but the
        // configuration is still saved again.
        if (configSplash.getUnpaidTrips().size() > 0) {
            configSplash.getUnpaidTrips().remove(0);
        }
        setSplash(configSplash);
    }

    public void setAcceptChecked() {
        _ModelConfigSplash modelSplash = getSplash();
        modelSplash.getUserInfo().setAcceptChecked(true);
        setSplash(modelSplash);
    }

    public void LogOut() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null to putString works like remove, so these four keys disappear and their
        // getters return their defaults, such as 0 for the user id.
        editor.putString("bad9bda3f6ccaddf45bc4b2f856fa657", null);
        editor.putString("c94a65d56be17e075526dd3638b6", null);
        editor.putString("e86c0906db519a130bcc64d2ce116276", null);
        editor.putString("b0f1b10cfae317a58ee9c4d589dbea28", null);
        // getTipsTutorialCount returns 0 afterwards, while the tour, bike-guide, token and deposit
        // keys keep their values.
        editor.putInt("pref_tips_tutorial_count", 0); // reset counter
        editor.commit();
    }

    public int getTourCount() {
        return context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE).getInt("pref_tour_count", 0);
    }

    /**
     * Reads the current count and writes it plus one with apply; for example a count of 2 becomes
     * 3.
     */
    public void increaseTourCounter() {
        context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE)
                .edit()
                .putInt("pref_tour_count", getTourCount() + 1)
                .apply();
    }

    public int getTipsTutorialCount() {
        return context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE).getInt("pref_tips_tutorial_count", 0);
    }

    /**
     * Uses the same read-then-increment pattern as the tour counter, on the key that LogOut
     * resets.
     */
    public void increaseTipsTutorialCounter() {
        context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE)
                .edit()
                .putInt("pref_tips_tutorial_count", getTipsTutorialCount() + 1)
                .apply();
    }

    /**
     * The response code and description are stored as given, and null removes the entry.
     */
    public void setRespCode(String respCode) {
        context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE)
                .edit()
                .putString("pref_resp_code", respCode)
                .apply();
    }

    public String getRespCode() {
        return context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE).getString("pref_resp_code", null);
    }

    public void setRespDesc(String respDesc) {
        context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE)
                .edit()
                .putString("pref_resp_desc", respDesc)
                .apply();
    }

    public String getRespDesc() {
        return context.getSharedPreferences("be4cda0c5268cc1e3ff027aca0a8d", Context.MODE_PRIVATE).getString("pref_resp_desc", null);
    }

    public boolean isUserSuspended() {
        // Stored as an int flag; only 1 means suspended, and a missing key reads as 0, meaning not
        // suspended.
        int suspensionValue = sharedPreferences.getInt("667cfc9ef17eeed015397ddf2cda11ec", 0);
        return suspensionValue == 1;
    }

    public void setUserSuspended(boolean value) {
        // true is stored as 1 and false as 0; commit writes to storage before returning, unlike
        // the counters, which use apply.
        sharedPreferences.edit().putInt("667cfc9ef17eeed015397ddf2cda11ec", value ? 1 : 0).commit();
    }

    public boolean shouldShowBikeGuide() {
        // The guide is shown for the first 15 counts: a count of 14 returns true and a count of 15
        // returns false.
        return getBikeGuideCount() < 15;
    }

    private int getBikeGuideCount() {
        return sharedPreferences.getInt("pref_guide_count", 0);
    }

    public void increaseBikeGuideCounter() {
        sharedPreferences.edit().putInt("pref_guide_count", getBikeGuideCount() + 1).apply();
    }
    public void setPaymentOrigin(int charge){
        // The stored charge is read back by getPaymentOrigin, which returns 0 when nothing is
        // stored.
        sharedPreferences.edit().putInt("a3731e1cc79c11f37182ac9a0225a780",charge).apply();
    }

    public void clearPaymentOrigin() {
        // Writes 0 instead of removing the key, so after clearing, the value reads the same as one
        // that was never set.
        sharedPreferences.edit().putInt("a3731e1cc79c11f37182ac9a0225a780",0).apply();
    }

    public int getPaymentOrigin() {
        return sharedPreferences.getInt("a3731e1cc79c11f37182ac9a0225a780",0);
    }
}
