/*
 * Holds the "data" block of a profile reply: user info, feature flags, banners, facet groups, a
 * token, an account and a few raw strings. Several getters are aliases that return the same field.
 * Two getters derive their values: getEventCount parses a number, and getShareJobTemplate
 * substitutes "" for null.
 */
package pk.meltatec.models.profile;

import java.util.List;

import pk.meltatec.models.facet.FacetGroup;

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

    @com.google.gson.annotations.SerializedName("facetsList")
    private List<FacetGroup> facetGroups;

    @com.google.gson.annotations.SerializedName("appliedWithExt")
    private String appliedWithExt;

    @com.google.gson.annotations.SerializedName("token")
    private String token;

    @com.google.gson.annotations.SerializedName("account")
    private Account account;

    /**
     * getUserInfo, getUser and getRickshaw all return the same userInfo reference.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getUser() {
        return userInfo;
    }

    public UserInfo getRickshaw() {
        return userInfo;
    }

    /**
     * getAlertInfo and getPopups return the same alertInfo list. That list is also a public field
     * and may be null when the key is absent.
     */
    public List<PromoBanner> getAlertInfo() {
        return alertInfo;
    }

    public List<PromoBanner> getPopups() {
        return alertInfo;
    }

    public List<FacetGroup> getFacetGroups() {
        return facetGroups;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * getAppSettings, getVersionInfo and getSettings all return the same AppFlags object.
     */
    public AppFlags getAppSettings() {
        return appSettings;
    }

    public AppFlags getVersionInfo() {
        return appSettings;
    }

    public AppFlags getSettings() {
        return appSettings;
    }

    public String getAppliedWithExt() {
        return appliedWithExt;
    }

    public String getToken() {
        return token;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null or "" gives 0. Otherwise Integer.valueOf parses the text, so "5" gives 5, while "abc"
     * or " 5" throws NumberFormatException.
     */
    public int getEventCount() {
        return eventCount != null && !eventCount.equalsIgnoreCase("") ? Integer.valueOf(eventCount) : 0;
    }

    /**
     * Never returns null: a missing template becomes "".
     */
    public String getShareJobTemplate() {
        return shareJobTemplate == null ? "" : shareJobTemplate;
    }
}
