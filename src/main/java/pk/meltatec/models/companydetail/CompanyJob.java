/*
 * Holds one job listing inside a company's detail reply. Every field maps a JSON key and starts as
 * an empty string, so an absent key reads as "" rather than null. Only five fields have getters,
 * and Gson fills the rest without anything here reading them.
 */
package pk.meltatec.models.companydetail;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class CompanyJob {

    @SerializedName("jid") private String jid ="";
    @SerializedName("title") private String title="";
    @SerializedName("type") private String type ="";
    @SerializedName("city") private String city ="";
    @SerializedName("country") private String country ="";
    /**
     * "displayDate" and "created" are separate keys, and only displayDate has a getter.
     */
    @SerializedName("displayDate") private String displayDate ="";
    @SerializedName("created") private String created ="";
    @SerializedName("applyBy") private String applyBy ="";
    /**
     * City and country arrive both as names and as these id strings.
     */
    @SerializedName("city_id") private String cityId ="";
    @SerializedName("country_id") private String countryId ="";
    @SerializedName("company_name") private String companyName ="";
    @SerializedName("category") private String category ="";
    @SerializedName("is_applied") private String isApplied ="";

    public String getJid() {
        return jid;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getCity() {
        return city;
    }

    public String getTitle() {
        return title;
    }

    public String getCompanyName() {
        return companyName;
    }
}
