/*
 * Body naming the trip to end by tripId, with the position inherited from ModelLatLng.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelEndTrip extends ModelLatLng {
    @SerializedName("tripId")
    @Expose
    private String tripId;

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
