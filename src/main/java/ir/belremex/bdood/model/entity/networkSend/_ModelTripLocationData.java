/*
 * Groups location samples under one trip id for sending as JSON. It only has setters, so callers
 * fill tripId and tripLocations and then let Gson serialize it.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelTripLocationData {
    @SerializedName("tripId")
    @Expose
    private String tripId;
    @SerializedName("tripLocations")
    @Expose
    private List<_ModelTripLocation> tripLocations;

    public void setTripId(final String tripId) {
        this.tripId = tripId;
    }

    public void setTripLocations(final List<_ModelTripLocation> tripLocations) {
        this.tripLocations = tripLocations;
    }
}
