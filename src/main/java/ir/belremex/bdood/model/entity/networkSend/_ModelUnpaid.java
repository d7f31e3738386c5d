/*
 * Holds two trip lists read from JSON, unfinished and unpaid. Neither has a getter, so only
 * reflection reaches them.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelUnpaid
{
    @SerializedName("unfinishedTrips")
    @Expose
    private List<_ModelTrip> unfinishedTrips = null;



    /**
     * The Java name differs from the key unpaidTrips, and the annotation keeps the JSON mapping.
     */
    @SerializedName("unpaidTrips")
    @Expose
    private List<_ModelTrip> modelUnpaidTrips = null;

}
