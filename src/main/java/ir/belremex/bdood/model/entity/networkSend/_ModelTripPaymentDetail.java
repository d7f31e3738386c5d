/*
 * Holds the trip record nested inside a trip payment reply. It uses the same JSON keys as
 * _ModelTrip but types startAddress and endAddress as Object. Gson fills every field. Getters
 * expose the id, start time, start and end coordinates, distance, duration, calorie, carbon and
 * the remaining and total amounts. End time, status, lock fields, addresses, rent and price
 * amounts and the route list have no getter.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelTripPaymentDetail
{

	/**
	 * Coordinates, times and ids stay strings exactly as received, so any parsing is left to the
	 * caller.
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
	 * These boxed integers are null when their key is missing, so check them before unboxing into
	 * int.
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
	/**
	 * Typed Object, so the address key may hold any JSON type. A string arrives as a String, a
	 * JSON object as a map, and null or an absent key as null.
	 */
	@SerializedName("startAddress")
	@Expose
	private Object startAddress;
	@SerializedName("endAddress")
	@Expose
	private Object endAddress;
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
	 * Starts as null, and Gson replaces it only when the key is present in the JSON.
	 */
	@SerializedName("moreInformations")
	@Expose
	private List<_ModelTripLatLng> moreInformations = null;

	public String getTripId() {
		return tripId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStartLongitude() {
		return startLongitude;
	}

	public String getStartLatitude() {
		return startLatitude;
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

	/**
	 * Both amounts are returned exactly as received; nothing here works out one from the other.
	 */
	public Integer getRemainingAmount() {
		return remainingAmount;
	}

	public Integer getTotalAmount() {
		return totalAmount;
	}

}
