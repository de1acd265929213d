package pk.meltatec.models.profile;

import java.util.List;

import pk.meltatec.models.facet.FacetGroup;

/**
 * Nested objects and lists are null when their keys are missing. Nothing here has a default.
 */
public class AppConfig {
    @com.google.gson.annotations.SerializedName("userInfo")
    private UserInfo userInfo;

    @com.google.gson.annotations.SerializedName("appSettings")
    private AppFlags appSettings;

    @com.google.gson.annotations.SerializedName("appversion_code")
    private String appVersionCode;

    @com.google.gson.annotations.SerializedName("eventCount")
    private String eventCount;

    @com.google.gson.annotations.SerializedName("alertInfo")
    public List<PromoBanner> alertInfo;

    @com.google.gson.annotations.SerializedName("share_job_template")
    private String shareJobTemplate;

    /**
     * Separate from ProfileResponse's own top-level "facetsList". This one is null when absent.
     */
    @com.google.gson.annotations.SerializedName("facetsList")
    private List<FacetGroup> facetGroups;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<PromoBanner> getAlertInfo() {
        return alertInfo;
    }

    public List<FacetGroup> getFacetGroups() {
        return facetGroups;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public AppFlags getAppSettings() {
        return appSettings;
    }

    /**
     * Null or "" gives 0. "12" gives 12. Text that is not a plain integer, such as " 5" or "abc",
     * throws NumberFormatException.
     */
    public int getEventCount() {
        return eventCount != null && !eventCount.equalsIgnoreCase("") ? Integer.valueOf(eventCount) : 0;
    }

    public String getShareJobTemplate() {
        // Never returns null. A missing template comes back as "".
        return shareJobTemplate == null ? "" : shareJobTemplate;
    }
}
