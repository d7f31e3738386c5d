/*
 * Gson shape for a code, a description and a ModelData payload; with no accessors, only reflection
 * such as Gson's reaches them.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MembershipType {
    @SerializedName("respcode")
    @Expose
    private String respcode;
    @SerializedName("respdesc")
    @Expose
    private String respdesc;
    @SerializedName("data")
    @Expose
    private ModelData data;


}
