/*
 * Holds a trip's payment status as read from JSON: nested trip details and user info, flags for
 * whether the trip is paid and the balance is enough, and a url and orderId.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelTripPayment
{
    @SerializedName("tripDetails")
    @Expose
    private _ModelTripPaymentDetail tripDetails;
    @SerializedName("hasPaid")
    @Expose
    private Boolean hasPaid;
    @SerializedName("hasEnoughBalance")
    @Expose
    private Boolean hasEnoughBalance;
    /**
     * url and orderId are typed Object, so Gson keeps whatever JSON type arrives: a JSON string
     * becomes a String, a number becomes a Double, and an absent key gives null. Callers must
     * check the type before casting.
     */
    @SerializedName("url")
    @Expose
    private Object url;
    @SerializedName("orderId")
    @Expose
    private Object orderId;
    /**
     * The Java name differs from the key userInfo. The annotation keeps the mapping, so renaming
     * the field does not change the JSON.
     */
    @SerializedName("userInfo")
    @Expose
    private _ModelUserInfo mUserInfo;

    public _ModelTripPaymentDetail getTripDetails() {
        return tripDetails;
    }

    public Boolean getHasPaid() {
        return hasPaid;
    }

    public Boolean getHasEnoughBalance() {
        return hasEnoughBalance;
    }

    public Object getUrl() {
        return url;
    }

    public Object getOrderId() {
        return orderId;
    }

    public _ModelUserInfo getUserInfo() {
        return mUserInfo;
    }
}
