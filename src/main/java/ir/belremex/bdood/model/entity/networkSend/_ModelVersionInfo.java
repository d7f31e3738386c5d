/*
 * Holds version-check data that Gson reads from JSON, and is made Parcelable so it can pass
 * between Android components. The Parcel layout is a presence byte, then the int for
 * theLastVersion when present, then one byte for needForceUpdate. writeToParcel and the Parcel
 * constructor must keep this same order, or values shift on read.
 */
package ir.belremex.bdood.model.entity.networkSend;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelVersionInfo implements Parcelable{

    public _ModelVersionInfo() {
    }

    protected _ModelVersionInfo(Parcel in) {
        // A 0 byte marks a null version; any other byte means an int follows.
        if (in.readByte() == 0) {
            theLastVersion = null;
        } else {
            theLastVersion = in.readInt();
        }
        byte tmpNeedForceUpdate = in.readByte();
        // Byte 0 reads as null, 1 as true and any other value as false. writeToParcel writes 0, 1
        // or 2 for null, true and false.
        needForceUpdate = tmpNeedForceUpdate == 0 ? null : tmpNeedForceUpdate == 1;
    }

    /**
     * Android uses this CREATOR to rebuild single instances through the Parcel constructor, and to
     * make typed arrays.
     */
    public static final Creator<_ModelVersionInfo> CREATOR = new Creator<_ModelVersionInfo>() {
        @Override
        public _ModelVersionInfo createFromParcel(Parcel in) {
            return new _ModelVersionInfo(in);
        }

        @Override
        public _ModelVersionInfo[] newArray(int size) {
            return new _ModelVersionInfo[size];
        }
    };

    @SerializedName("theLastVersion")
    @Expose
    private Integer theLastVersion;
    @SerializedName("needForceUpdate")
    @Expose
    private Boolean needForceUpdate;

    public Integer getTheLastVersion() {
        return theLastVersion;
    }

    public void setTheLastVersion(Integer theLastVersion) {
        this.theLastVersion = theLastVersion;
    }

    public Boolean getNeedForceUpdate() {
        return needForceUpdate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (theLastVersion == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(theLastVersion);
        }
        dest.writeByte((byte) (needForceUpdate == null ? 0 : needForceUpdate ? 1 : 2));
    }
}
