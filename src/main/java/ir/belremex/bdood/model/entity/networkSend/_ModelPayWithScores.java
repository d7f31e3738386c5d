/*
 * Gson response with a payment url, order id, two flags, trip details and user info, all private
 * with no accessors. The two flags are primitive booleans, so a missing key reads as false.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelPayWithScores {
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("orderId")
    @Expose
    private Long orderId;
    @SerializedName("hasPaid")
    @Expose
    private boolean hasPaid;
    @SerializedName("hasEnoughBalance")
    @Expose
    private boolean hasEnoughBalance;
    @SerializedName("tripDetails")
    @Expose
    private _ModelTrip tripDetails;
    @SerializedName("userInfo")
    @Expose
    private _ModelUserInfo userInfo;
}
