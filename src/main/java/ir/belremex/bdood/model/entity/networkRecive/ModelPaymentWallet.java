/*
 * Gson body carrying one boxed amount under the key amount; no unit or range check happens here.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelPaymentWallet {
    @SerializedName("amount")
    @Expose
    private Integer amount;

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

}
