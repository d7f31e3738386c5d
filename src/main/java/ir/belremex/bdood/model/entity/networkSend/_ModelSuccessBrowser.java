/*
 * Gson response with one boxed success flag; isSuccess returns null when absent, so unboxing it
 * throws.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelSuccessBrowser {
    @SerializedName("success")
    @Expose
    private Boolean success;

    public Boolean isSuccess() {
        return success;
    }
}
