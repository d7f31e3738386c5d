/*
 * Gson payload with vehicle and parking lists under keys vehicles and parkings; only vehicles has
 * a getter, and either list stays null when its key is missing.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * map information
 */

public class _ModelFindMapDetails {
    @SerializedName("vehicles")
    @Expose
    private List<_ModelVehicle> vehicles = null;
    @SerializedName("parkings")
    @Expose
    private List<_ModelParking> Parkings = null;

    public List<_ModelVehicle> getVehicles() {
        return vehicles;
    }

}
