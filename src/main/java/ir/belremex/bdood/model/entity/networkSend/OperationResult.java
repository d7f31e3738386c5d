/*
 * Generic Gson envelope holding respcode, respdesc, a typed payload read from the JSON key data,
 * and a token. Each is* helper compares respcode against one fixed code string.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * result model of any request
 */

public class OperationResult<ResultType> {
    @SerializedName("respcode")
    @Expose
    private String respcode;
    @SerializedName("respdesc")
    @Expose
    private String respdesc;
    @SerializedName("data")
    @Expose
    private ResultType result;

    @SerializedName("token")
    @Expose
    private String token;

    public String getRespcode() {
        return respcode;
    }

    public String getRespdesc() {
        return respdesc;
    }

    public ResultType getResult() {
        return result;
    }

    /**
     * Requires respcode to be non-null; a response lacking that key makes each of these checks
     * throw NullPointerException.
     */
    public boolean isSuccess(){
        return respcode.equals("0000");
    }

    public boolean isRefundQueued(){
        return respcode.equals("3013");
    }

    public boolean isIbanWrong(){
        return respcode.equals("3014");
    }

    public boolean isUserSuspended(){
        return respcode.equals("1020");
    }

    public String getToken() {
        return token;
    }
}
