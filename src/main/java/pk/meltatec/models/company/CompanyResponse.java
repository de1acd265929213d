/*
 * Wraps a company list reply: Gson fills the status code, API name, message, total count and
 * "data" array of Company entries.
 */
package pk.meltatec.models.company;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CompanyResponse {

    @SerializedName("code") private String code;
    @SerializedName("apiName") private String apiName;
    @SerializedName("msg") private String msg = "";
    /**
     * The total stays a raw string that is empty when the key is absent, and Integer.parseInt
     * would throw on that empty value.
     */
    @SerializedName("totComp") private String totComp = "";

    /**
     * The empty list default keeps getData from returning null when "data" is missing.
     */
    @SerializedName("data") private List<Company> data = new ArrayList<>();

    public String getTotComp() {
        return totComp;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public String getApiName() {
        return apiName;
    }

    public List<Company> getData() {
        return data;
    }
}
