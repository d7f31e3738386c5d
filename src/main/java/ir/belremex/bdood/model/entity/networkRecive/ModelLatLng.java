/*
 * Base body holding a position as two strings, "latitude" and "longitude"; subclasses such as
 * ModelEndTrip inherit the fields, so both keys appear in their JSON too.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelLatLng {
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
