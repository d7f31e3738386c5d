/*
 * Holds one recorded location sample, ready to be serialized to JSON, with every value kept as a
 * string.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelTripLocation {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("altitude")
    @Expose
    private String altitude;
    @SerializedName("speedOverGround")
    @Expose
    private String speedOverGround;
    @SerializedName("course")
    @Expose
    private String course;

    /**
     * This no-argument constructor leaves all fields null, so Gson omits them all when it
     * serializes with its default settings.
     */
    public _ModelTripLocation() {
    }

    /**
     * The date is stored unchanged. Each boxed number goes through String.valueOf, and null stays
     * null, so Gson leaves that key out by default. For example, latitude 35.7 becomes "35.7", and
     * a Float course of 90.0f becomes "90.0".
     */
    public _ModelTripLocation(final String date, final Double latitude, final Double longitude, final Double altitude, final Float speedOverGround, final Float course) {
        this.date = date;
        this.latitude = latitude == null? null : String.valueOf(latitude);
        this.longitude = longitude == null? null : String.valueOf(longitude);
        this.altitude = altitude == null? null : String.valueOf(altitude);
        this.speedOverGround = speedOverGround == null? null : String.valueOf(speedOverGround);
        this.course = course == null? null : String.valueOf(course);
    }
}
