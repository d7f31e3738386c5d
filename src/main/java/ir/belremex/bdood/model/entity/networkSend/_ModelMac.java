/*
 * Gson response carrying a start time, bike number, trip id and MAC string, each read-only through
 * its getter.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelMac {
    @SerializedName("startTime")
    @Expose
    private String startTime;

    /**
     * The JSON key is literally mBikeNo, prefix included; getBikeNo returns this field.
     */
    @SerializedName("mBikeNo")
    @Expose
    private String mBikeNo;

    @SerializedName("tripId")
    @Expose
    private String tripId;

    @SerializedName("mac")
    @Expose
    private String mac;

    public String getMac() {
        return mac;
    }

    public String getTripId() {
        return tripId;
    }

    public String getBikeNo() {
        return mBikeNo;
    }

    public String getStartTime() {
        return startTime;
    }
}
