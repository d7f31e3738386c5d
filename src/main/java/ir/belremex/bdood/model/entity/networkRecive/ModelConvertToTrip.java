/*
 * Gson body with one tripScores value, set through its only setter; left null, default Gson output
 * drops the key.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelConvertToTrip {
    @SerializedName("tripScores")
    @Expose
    private Integer tripScores;

    public void setTripScores(Integer tripScores) {
        this.tripScores = tripScores;
    }
}
