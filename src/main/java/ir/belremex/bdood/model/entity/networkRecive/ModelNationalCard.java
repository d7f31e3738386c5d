/*
 * Declares a java.io.File field under the key file, with no constructor arguments or accessors.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class ModelNationalCard {
    @SerializedName("file")
    @Expose
    private File file;

}
