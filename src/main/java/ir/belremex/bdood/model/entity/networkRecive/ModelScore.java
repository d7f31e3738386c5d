/*
 * Read-only score entry. Gson fills name, title and description from the JSON keys of the same
 * names, and there are no setters.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One membership type of ModelData.scores; passed between screens as a Serializable extra.
 */
public class ModelScore implements Serializable {
    /**
     * Because the class is sent as a Serializable extra, any field added here must also be
     * serializable.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
