/*
 * Gson body carrying one sheba string, stored exactly as given by its setter without any format
 * check.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelRefund {
    @SerializedName("sheba")
    @Expose
    private String sheba;

    public void setSheba(String sheba) {
        this.sheba = sheba;
    }

}
