/*
 * Holds one trip history reply: a total count and the list of _ModelTrip entries.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelTripHistory
{


	/**
	 * Has no getter, so only Gson reflection sets or reads it.
	 */
	@SerializedName("total")
	@Expose
	private Integer total;
	@SerializedName("trips")
	@Expose
	private List<_ModelTrip> trips = null;

	/**
	 * Returns null when the trips key was absent.
	 */
	public List<_ModelTrip> getTrips() {
		return trips;
	}


}
