/*
 * Gson response with a status and a message string, each read through its own getter and null when
 * its key is absent.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * for generic success message
 */

public class _ModelSuccessResult {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

}
