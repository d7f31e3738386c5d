/*
 * Gson response with a status and a nested _ModelUserInfo; only the user info has a getter,
 * returning null when absent.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelFailureReport {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("userInfo")
    @Expose
    private _ModelUserInfo userInfo;

    public _ModelUserInfo getUserInfo() {
        return userInfo;
    }
}
