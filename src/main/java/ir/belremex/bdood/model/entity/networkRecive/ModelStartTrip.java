/*
 * Adds a flag for whether the lock opened to ModelEndTrip's body; being primitive, it is sent as
 * false if never set.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelStartTrip extends ModelEndTrip {
    @SerializedName("openLockResult")
    @Expose
    private boolean openLockResult;

    public void setOpenLockResult(boolean openLockResult) {
        this.openLockResult = openLockResult;
    }
}
