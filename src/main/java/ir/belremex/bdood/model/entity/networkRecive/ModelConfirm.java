/*
 * Request body built through setters and serialized by Gson, carrying a mobile number with its
 * verification code plus package, device, version and notification-token details. Every field is
 * private and no getter exists, so serialization is the only path by which its values leave the
 * object.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelConfirm {
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("verificationCode")
    @Expose
    private String verificationCode;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    /**
     * Both version fields are primitive ints, so an unset one is still sent as 0, whereas an unset
     * String field is dropped by default Gson output.
     */
    @SerializedName("softwareVersion")
    @Expose
    private int softwareVersion;
    @SerializedName("currentVersion")
    @Expose
    private int currentVersion;
    @SerializedName("notificationToken")
    @Expose
    private String notificationToken;

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSoftwareVersion(int softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }
}
