/*
 * Gson fills the two coordinate strings, and readers must parse them to numbers; a getter returns
 * null when its key is missing from the JSON.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One bike on the map; coordinates arrive as Strings.
 */
public class _ModelVehicle {
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
