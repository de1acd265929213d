/*
 * Holds a company's detail block with string flags for following, default application and approval
 * support. Some getters turn a null field into an empty string or a boolean, so their callers need
 * no null checks. The rest return the raw value, which is null when the key was absent.
 */
package pk.meltatec.models.companydetail;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
@SuppressLint("DefaultLocale")
public class CompanyInfo {

    @SerializedName("company_id") private String companyId;
    @SerializedName("company_name") private String companyName;
    @SerializedName("description") private String description;
    @SerializedName("companyLogo") private String companyLogo;
    /**
     * This flag is the only field here with a setter, which replaces the parsed value in memory.
     */
    @SerializedName("is_followed") private String isFollowed;
    @SerializedName("is_applied_default") private String isAppliedDefault;
    @SerializedName("supportApprove") private String supportApprove;

    public String getIsFollowed() {
        return isFollowed;
    }
    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getIsAppliedDefault() {
        return isAppliedDefault == null ? "" : isAppliedDefault;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    /**
     * Returns true only for a non-null value equal to "Y" in any case, so "y" also counts, while
     * "N" or a missing key gives false.
     */
    public boolean isSupportApprove() {
        return supportApprove != null && supportApprove.equalsIgnoreCase("Y");
    }
}
