/*
 * Gson payload for one parking entry with title, address, coordinates, capacity and quantity; only
 * latitude and longitude have getters.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelParking {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Coordinates arrive as strings, so callers must parse them to numbers before use.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("capacity")
    @Expose
    private Integer capacity;
    @SerializedName("quantity")
    @Expose
    private Integer quantity;


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
