/*
 * Gson body carrying one invite code string, sent under the key inviteCode and set through its
 * only setter.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelInviteCode {
    @SerializedName("inviteCode")
    @Expose
    private String inviteCode;

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
