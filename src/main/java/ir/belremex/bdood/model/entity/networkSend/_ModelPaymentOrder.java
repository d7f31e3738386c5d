/*
 * Gson response carrying a link and an order id, both strings, each read through its own getter
 * and null when absent.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelPaymentOrder {
    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("orderId")
    @Expose
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public String getLink() {
        return link;
    }
}
