/*
 * Gson body carrying a version string, package name, boxed user id, password and notification
 * token, each set through its own setter; no getters exist.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelSplash {
    @SerializedName("currentVersion")
    @Expose
    private String currentVersion;
    /**
     * Boxed, so an unset user id stays out of default Gson output instead of being sent as 0.
     */
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("password")
    @Expose
    private String password;
    /**
     * The one field with an initializer and no setter, so every serialized instance carries this
     * fixed download-source value unless reflection overrides it.
     */
    @SerializedName("downloadSource")
    @Expose
    private String downloadSource = "BDOOD";

    @SerializedName("notificationToken")
    @Expose
    private String notificationToken;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }
}
