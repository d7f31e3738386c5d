/*
 * Holds a single verificationCode string. It has no accessors, so only Gson reflection sets or
 * reads it.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelVerification
{
    @SerializedName("verificationCode")
    @Expose
    private String verificationCode;

}
