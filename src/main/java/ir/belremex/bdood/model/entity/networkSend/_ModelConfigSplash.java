/*
 * Gson payload bundling version info, started and unpaid trip lists, two display strings and user
 * info. Only userInfo and startedTrips also have setters, so callers can replace those two after
 * parsing while the rest stay as parsed.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelConfigSplash {
    @SerializedName("versionInfo")
    @Expose
    private _ModelVersionInfo versionInfo;
    /**
     * Both trip lists start null and stay null when the JSON omits them, so callers must check for
     * null as well as empty.
     */
    @SerializedName("startedTrips")
    @Expose
    private List<_ModelTrip> startedTrips = null;
    @SerializedName("unpaidTrips")
    @Expose
    private List<_ModelTrip> unpaidTrips = null;

    @SerializedName("splashText")
    @Expose
    private String splashText;

    @SerializedName("mapPreviewDescription")
    @Expose
    private String mapPreviewDescription;

    @SerializedName("userInfo")
    @Expose
    private _ModelUserInfo userInfo;

    public _ModelVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public _ModelUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(_ModelUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<_ModelTrip> getStartedTrips() {
        return startedTrips;
    }

    public void setStartedTrips(List<_ModelTrip> startedTrips) {
        this.startedTrips = startedTrips;
    }

    public List<_ModelTrip> getUnpaidTrips() {
        return unpaidTrips;
    }

    public String getSplashText() {
        return splashText;
    }

    public String getMapPreviewDescription() {
        return mapPreviewDescription;
    }
}
