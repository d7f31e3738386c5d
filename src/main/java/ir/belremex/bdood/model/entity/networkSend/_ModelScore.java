/*
 * Gson payload with a boxed score, a reason, a date string and a raw tag string.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.belremex.bdood.types.ScoreTag;

/**
 * single score object
 */

public class _ModelScore {
    @SerializedName("score")
    @Expose
    private Integer score;
    @SerializedName("reason")
    @Expose
    private String reason;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("tag")
    @Expose
    private String tag;

    public Integer getScore() {
        return score;
    }

    public String getReason() {
        return reason;
    }

    public String getDate() {
        return date;
    }

    /**
     * Converts the raw tag string through ScoreTag.fromId on every call, so no converted value is
     * stored in this object.
     */
    public ScoreTag getScoreTag() {
        return ScoreTag.fromId(tag);
    }
}
