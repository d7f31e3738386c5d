/*
 * Gson payload for one payment entry with a date string, boxed amount, boxed pos flag and reason,
 * each exposed through a getter.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelPayment {
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("pos")
    @Expose
    private Boolean pos;
    @SerializedName("reason")
    @Expose
    private String reason;

    public Integer getAmount() {
        return amount;
    }

    public String getReason() {
        return reason;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns a boxed Boolean that is null when the key is missing; unboxing it in a condition
     * then throws.
     */
    public Boolean getPos() {
        return pos;
    }
}
