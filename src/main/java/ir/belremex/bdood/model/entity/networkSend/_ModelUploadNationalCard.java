/*
 * Holds the reply to a national card upload: a status string that only Gson reads, and the updated
 * user info that getUserInfo returns.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelUploadNationalCard
{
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
