/*
 * Holds a job title and a company name as plain strings, returned unchanged and null when absent
 * from the JSON.
 */
package pk.meltatec.models.seekerexp;

import com.google.gson.annotations.SerializedName;

public class SeekerExperience {
    @SerializedName("jobTitle")
    private String jobTitle;

    @SerializedName("jobCompany")
    private String jobCompany;

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJobCompany() {
        return jobCompany;
    }
}
