/*
 * Holds basic user profile data parsed by Gson: name, location, current job, photo, salary and
 * several flag strings. Every field is a String with no default and no conversion, so each getter
 * returns null for a missing key. Flags such as "isPriority" or "canApply" are passed through as
 * raw text.
 */
package pk.meltatec.models.profile;

public class UserBasic {
    @com.google.gson.annotations.SerializedName("city")
    private String city;

    @com.google.gson.annotations.SerializedName("country")
    private String country;

    @com.google.gson.annotations.SerializedName("firstname")
    private String firstName;

    @com.google.gson.annotations.SerializedName("lastname")
    private String lastName;

    @com.google.gson.annotations.SerializedName("jobTitle")
    private String jobTitle;

    @com.google.gson.annotations.SerializedName("jobCompany")
    private String jobCompany;

    @com.google.gson.annotations.SerializedName("photo")
    private String photo;

    /**
     * Read from the "isPriority" key but stored as priority; getPriority returns the raw string,
     * not a boolean.
     */
    @com.google.gson.annotations.SerializedName("isPriority")
    private String priority;

    @com.google.gson.annotations.SerializedName("canApply")
    private String canApply;

    @com.google.gson.annotations.SerializedName("showJobPref")
    private String showJobPref;

    /**
     * Read from "have_exp" and returned unchanged by getHaveExp, with no yes/no conversion.
     */
    @com.google.gson.annotations.SerializedName("have_exp")
    private String haveExp;

    /**
     * Read from "curSal" and kept as text, so any number formatting in the reply passes through
     * unchanged.
     */
    @com.google.gson.annotations.SerializedName("curSal")
    private String currentSalary;

    public String getHaveExp() {
        return haveExp;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCanApply() {
        return canApply;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getJobCompany() {
        return jobCompany;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPriority() {
        return priority;
    }

    public String getCurrentSalary() {
        return currentSalary;
    }

    public String getShowJobPref() {
        return showJobPref;
    }
}
