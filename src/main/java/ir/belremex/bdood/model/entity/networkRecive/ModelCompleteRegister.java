/*
 * Request body for completing registration: name, father's name, national code, birth date,
 * gender, user id, and the app's package name and version, plus the latitude and longitude
 * inherited from ModelLatLng. The fields are filled only through setters and are written by Gson
 * under their @SerializedName keys. @Expose lets them through a Gson instance that excludes fields
 * without that annotation.
 */
package ir.belremex.bdood.model.entity.networkRecive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.belremex.bdood.types.Gender;

public class ModelCompleteRegister extends ModelLatLng {
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("fatherName")
    @Expose
    private String fatherName;
    @SerializedName("nationalCode")
    @Expose
    private String nationalCode;
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("gender")
    @Expose
    private Gender gender;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    /**
     * Held as a String, while DeviceInfo.getCurrentVersion returns an int, so callers have to
     * convert it.
     */
    @SerializedName("currentVersion")
    @Expose
    private String currentVersion;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
