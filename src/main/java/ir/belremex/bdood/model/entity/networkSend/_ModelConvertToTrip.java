/*
 * Gson response exposing one nested _ModelUserInfo, read from key userInfo into the field
 * mUserInfo.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelConvertToTrip {
    @SerializedName("userInfo")
    @Expose
    private _ModelUserInfo mUserInfo;

    public _ModelUserInfo getUserInfo() {
        return mUserInfo;
    }
}
