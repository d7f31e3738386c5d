/*
 * Gson response exposing a single string read from JSON key message into mMessage, null when
 * absent.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * for message of refund amount
 */

public class _ModelRefundableAmount {
    @SerializedName("message")
    @Expose
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
