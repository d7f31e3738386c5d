/*
 * Gson response whose url and orderId are typed Object, so Gson fills them with whatever JSON type
 * arrives; paid, trip details and user info follow, and only user info has a getter.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * the result of paying the rent amount
 */

public class _ModelPeyRentAmount {
    @SerializedName("url")
    @Expose
    private Object url;
    @SerializedName("orderId")
    @Expose
    private Object orderId;
    @SerializedName("paid")
    @Expose
    private Boolean paid;
    @SerializedName("userInfo")
    @Expose
    private _ModelUserInfo userInfo;
    @SerializedName("tripDetails")
    @Expose
    private _ModelTrip tripDetails;

    public _ModelUserInfo getUserInfo() {
        return userInfo;
    }
}
