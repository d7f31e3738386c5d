/*
 * Gson payload with a _ModelVehicle list under key vehicles; no accessor is declared for it.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * list of vehicles
 */

public class _ModelFindVehicle {
    @SerializedName("vehicles")
    @Expose
    private List<_ModelVehicle> vehicles = null;
}
