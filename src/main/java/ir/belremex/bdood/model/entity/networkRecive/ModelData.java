/*
 * Gson payload with a total and a list of ModelScore entries; scores stays null, not empty, when
 * the JSON lacks the key.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelData {
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("scores")
    @Expose
    private List<ModelScore> scores = null;

    public List<ModelScore> getScores() {
        return scores;
    }

}
