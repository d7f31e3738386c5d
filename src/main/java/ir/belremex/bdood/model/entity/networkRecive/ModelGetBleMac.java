/*
 * Gson body holding a lock serial string under the JSON key lockSerial.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelGetBleMac {
    @SerializedName("lockSerial")
    @Expose
    private String lockSerial;

    /**
     * Stores its argument as lockSerial, the only field sent.
     */
    public void setBikeNo(String lockSerial) {
        this.lockSerial = lockSerial;
    }

}
