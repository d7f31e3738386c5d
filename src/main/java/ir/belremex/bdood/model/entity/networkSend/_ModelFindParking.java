/*
 * Gson payload with two lists of _ModelParking under keys parkings and virtualParkings; the Java
 * field names differ from the keys, so the annotations alone decide the JSON mapping.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * list of normal and virtual parkings
 */

public class _ModelFindParking {
    @SerializedName("parkings")
    @Expose
    private List<_ModelParking> Parkings = null;

    @SerializedName("virtualParkings")
    @Expose
    private List<_ModelParking> vietualParkings = null;

    public List<_ModelParking> getParkings() {
        return Parkings;
    }

    public List<_ModelParking> getVietualParkings() {
        return vietualParkings;
    }
}
