/*
 * Gson body pairing a sheba string with a name, each set by its own setter and dropped by default
 * Gson output when left null.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * update membership bank account with user name
 */

public class ModelMembershipUpdate {
    @SerializedName("sheba")
    @Expose
    private String sheba;
    @SerializedName("name")
    @Expose
    private String name;

    public void setSheba(String sheba) {
        this.sheba = sheba;
    }

    public void setName(String name) {
        this.name = name;
    }
}
