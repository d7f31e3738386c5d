/*
 * Gson payload with a total and a list of _ModelScore entries; total has no getter, and scores
 * stays null if the key is missing.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class _ModelScoreResult {
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("scores")
    @Expose
    private List<_ModelScore> scores = null;

    public List<_ModelScore> getScores() {
        return scores;
    }
}
