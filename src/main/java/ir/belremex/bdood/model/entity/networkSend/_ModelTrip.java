/*
 * Describes one trip as Gson reads it from JSON: start and end times and coordinates as strings,
 * integer distance, duration, calorie, carbon and money totals, the lock's serial and MAC,
 * addresses, a status and a list of route points. Only some fields have getters. Status, both
 * addresses, rent, price definition and remaining amounts, start time and the route list have
 * none, so only Gson reflection reads or writes them. Setters exist only for the trip id and the
 * lock serial and MAC, so callers can change just those three on an instance.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelTrip {
    /**
     * The trip key, which setTripId can replace in place.
     */
    @SerializedName("tripId")
    @Expose
    private String tripId;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    /**
     * All coordinates are kept as strings, so callers must parse them before doing math. A
     * malformed value fails only at that parse, not while Gson reads the JSON.
     */
    @SerializedName("startLongitude")
    @Expose
    private String startLongitude;
    @SerializedName("startLatitude")
    @Expose
    private String startLatitude;
    @SerializedName("endLongitude")
    @Expose
    private String endLongitude;
    @SerializedName("endLatitude")
    @Expose
    private String endLatitude;
    /**
     * Boxed Integer fields are null when their key is absent, and unboxing one into an int without
     * a check throws NullPointerException.
     */
    @SerializedName("distance")
    @Expose
    private Integer distance;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("calorie")
    @Expose
    private Integer calorie;
    @SerializedName("carbon")
    @Expose
    private Integer carbon;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("lockSerial")
    @Expose
    private String lockSerial;
    @SerializedName("lockMac")
    @Expose
    private String lockMac;
    @SerializedName("startAddress")
    @Expose
    private String startAddress;
    @SerializedName("endAddress")
    @Expose
    private String endAddress;
    @SerializedName("rentAmount")
    @Expose
    private Integer rentAmount;
    @SerializedName("priceDefinitionAmount")
    @Expose
    private Integer priceDefinitionAmount;
    @SerializedName("totalAmount")
    @Expose
    private Integer totalAmount;
    @SerializedName("remainingAmount")
    @Expose
    private Integer remainingAmount;
    /**
     * Gson creates this list only when the key is present; otherwise it stays null.
     */
    @SerializedName("moreInformations")
    @Expose
    private List<_ModelTripLatLng> moreInformations;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(final String tripId) {
        this.tripId = tripId;
    }

    public String getStartLongitude() {
        return startLongitude;
    }

    public String getStartLatitude() {
        return startLatitude;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndLongitude() {
        return endLongitude;
    }

    public String getEndLatitude() {
        return endLatitude;
    }

    public Integer getDistance() {
        return distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public Integer getCarbon() {
        return carbon;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public String getLockSerial() {
        return lockSerial;
    }

    /**
     * The lock serial and MAC setters change only this instance and do not check their values.
     */
    public void setLockSerial(final String lockSerial) {
        this.lockSerial = lockSerial;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(final String lockMac) {
        this.lockMac = lockMac;
    }
}
