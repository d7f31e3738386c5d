/*
 * Gson response carrying a boxed user id, a status, a password string and a nested
 * _ModelConfigSplash; status has no getter, and userId returns null when its key is absent.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * login confirm
 */

public class _ModelConfirm {
    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("splash")
    @Expose
    private _ModelConfigSplash splash;

    public Integer getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public _ModelConfigSplash getSplash() {
        return splash;
    }
}
