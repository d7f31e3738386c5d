/*
 * Gson response holding a status string and a nested _ModelConfigSplash; only the splash has a
 * getter, returning null when absent.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelCompleteRegister {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("splash")
    @Expose
    private _ModelConfigSplash splash;

    public _ModelConfigSplash getSplash() {
        return splash;
    }
}
