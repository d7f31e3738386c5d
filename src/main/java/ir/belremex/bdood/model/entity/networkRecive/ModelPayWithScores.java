/*
 * Gson body naming a trip by its string id plus a boxed trips count; each value is set separately
 * and dropped from default Gson output when left null.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelPayWithScores {
    @SerializedName("tripId")
    @Expose
    private String tripId;
    @SerializedName("trips")
    @Expose
    private Integer trips;

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTrips(Integer trips) {
        this.trips = trips;
    }

}
