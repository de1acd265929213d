/*
 * Holds one company entry, mapping "company_id" and "company_name" onto public fields that stay
 * empty strings when their keys are absent.
 */
package pk.meltatec.models.company;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

@SuppressLint("DefaultLocale")
public class Company {

    @SerializedName("company_id") public String companyId = "";
    @SerializedName("company_name") public String companyName = "";

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyId() {
        return companyId;
    }
}
