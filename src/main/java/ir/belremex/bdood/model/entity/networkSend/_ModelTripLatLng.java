/*
 * Holds one latitude and longitude pair as strings, filled by Gson. With no accessors, only
 * reflection or re-serialization reaches the values.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelTripLatLng
{


    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

}
