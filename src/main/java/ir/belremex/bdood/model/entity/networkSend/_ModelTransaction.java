/*
 * Wraps the JSON list stored under the key payments, which Gson fills and getPayments returns.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelTransaction
{
    @SerializedName("payments")
    @Expose
    private List<_ModelPayment> payments = null;

    public List<_ModelPayment> getPayments() {
        return payments;
    }

}
