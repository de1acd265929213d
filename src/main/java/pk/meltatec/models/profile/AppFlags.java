/*
 * Holds feature flags and version info from the app settings block. The three switches arrive as
 * strings and are turned into booleans by a case-insensitive "Y" check.
 */
package pk.meltatec.models.profile;

public class AppFlags {
    @com.google.gson.annotations.SerializedName("is_mobileconnect_on")
    private String mobileConnectOn;

    @com.google.gson.annotations.SerializedName("is_video_profile_on")
    private String videoProfileOn;

    @com.google.gson.annotations.SerializedName("mandatory_update")
    private String mandatoryUpdate;

    @com.google.gson.annotations.SerializedName("lastUpdatedDate")
    private String lastUpdatedDate;

    @com.google.gson.annotations.SerializedName("latestVersionCode")
    private String latestVersionCode;

    @com.google.gson.annotations.SerializedName("minVersionCode")
    private String minVersionCode;

    /**
     * Returns "" instead of null, so callers can use the date string without a null check.
     */
    public String getLastUpdatedDate() {
        return lastUpdatedDate == null ? "" : lastUpdatedDate;
    }

    /**
     * Both version codes are returned as raw strings, with no parsing and no null substitution.
     */
    public String getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getMinVersionCode() {
        return minVersionCode;
    }

    /**
     * True only for "Y" or "y"; null, "" or any other value such as "1" gives false. The same rule
     * applies to the video-profile and mandatory-update flags.
     */
    public boolean isMobileConnectOn() {
        return mobileConnectOn != null && mobileConnectOn.equalsIgnoreCase("Y");
    }

    public boolean isVideoProfileOn() {
        return videoProfileOn != null && videoProfileOn.equalsIgnoreCase("Y");
    }

    public boolean isMandatoryUpdate() {
        return mandatoryUpdate != null && mandatoryUpdate.equalsIgnoreCase("Y");
    }
}
