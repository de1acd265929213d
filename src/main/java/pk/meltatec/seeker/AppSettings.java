/*
 * Wraps one private SharedPreferences file of app-wide settings behind a process-wide object made
 * by getInstance. Every setter writes synchronously with commit. Several getters (tutorial, swipe,
 * first-language and the three string values under api_url_type, api_url and api_he_url) keep the
 * value in a field with a companion Loaded flag. Only the first call reads preferences; later
 * calls return the field. Their setters update both the file and the field, so the two agree
 * within one object. UserSyncHelper keeps its packed feedback counter here through
 * getFeedbackDialogCount and setFeedbackDialogCount.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.content.SharedPreferences;

import pk.meltatec.models.profile.AppFlags;

public class AppSettings {

    /**
     * Created on the first getInstance call and kept for the life of the process, so all callers
     * of getInstance share its cached fields.
     */
    private static AppSettings instance;
    private SharedPreferences preferences = null;
    /**
     * Name of the preference file that the constructor opens in private mode; every key below
     * lives in this one file.
     */
    private final String preferenceName = "seeker_app_preference";
    private final String appLanguageKey = "app_language";
    private final String mccMncDiscoverTypeKey = "MccMncDiscoverType";

    ////Tutorial View
    private boolean tutorialViewedLoaded;
    private boolean tutorialViewed;
    private boolean tutorialViewStartedLoaded;
    private boolean tutorialViewStarted;
    /**
     * Each Loaded flag says whether its paired field already holds the stored value. It starts
     * false and becomes true on the first get or set, after which the getter never reads
     * preferences for that key again.
     */
    private boolean leftSwipeLearnedLoaded;
    private boolean leftSwipeLearned;
    private boolean rightSwipeLearnedLoaded;
    private boolean rightSwipeLearned;
    private boolean leftSwipeLearnedRtlLoaded;
    private boolean leftSwipeLearnedRtl;
    private boolean rightSwipeLearnedRtlLoaded;
    private boolean rightSwipeLearnedRtl;

    /**
     * Only the first call builds the object, opening the file through the caller's application
     * context; later calls return that object and ignore their context argument.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }

        return instance;
    }
    private final String feedbackDialogCountKey = "feedbackDialogCount";
    private final String tutorialViewStartedKey = "is_tutorial_view_started";
    private final String tutorialViewedKey = "is_tutorial_viewed";
    private final String rickshawTutorialViewedKey = "is_rickshaw_tutorial_viewed";
    private final String leftSwipeLearnedKey = "is_left_swipe_learned";
    private final String rightSwipeLearnedKey = "is_right_swipe_learned";

    private final String leftSwipeLearnedRtlKey = "is_left_swipe_learned_rtl";
    private final String rightSwipeLearnedRtlKey = "is_right_swipe_learned_rtl";

    private final String clearUnwantedEventsTimeKey = "clear_unwanted_events_time";
    private final String clearUnwantedEventsStateKey = "clear_unwanted_events_state";

    /**
     * The mode the constructor passes to getSharedPreferences.
     */
    public final int modePrivate = Context.MODE_PRIVATE;
    public final int modeWorldReadable = Context.MODE_WORLD_READABLE;
    private final String languageSelectedFirstTimeKey = "is_language_selected_first_time";
    private boolean languageSelectedFirstTimeLoaded;
    private boolean languageSelectedFirstTime;
    private final String eventCountKey = "event_count";
    //// API
    private final String apiUrlTypeKey = "api_url_type";
    private boolean apiUrlTypeLoaded;
    private String apiUrlType;
    private final String apiUrlKey = "api_url";
    private boolean apiUrlLoaded;
    private String apiUrl;
    private final String apiHeUrlKey = "api_he_url";
    private boolean apiHeUrlLoaded;
    private String apiHeUrl;

    private final String mobileConnectOnKey = "is_mobile_connect_on";
    private final String videoProfileOnKey = "is_video_profile_on";
    private final String videoTimingMinKey = "video_timing_min";
    private final String videoTimingMaxKey = "video_timing_max";

    /**
     * Public, so code can also build objects outside getInstance; each has its own cached fields,
     * and a value cached in one is not refreshed when another writes the same key.
     */
    public AppSettings(Context context) {
        preferences = context.getSharedPreferences(preferenceName, modePrivate);
    }

    public String getLanguage() {
        // Returns an empty string only when no language was ever set, since setLanguage never
        // stores an empty value.
        return preferences.getString(appLanguageKey, "");
    }

    public void setLanguage(String language) {
        // Null or empty input becomes en, so setLanguage("") stores en.
        if (language == null || language.isEmpty()) {
            language = "en";
        }

        // commit writes to disk on the calling thread before returning; its success flag is
        // ignored here, as in every setter of this class.
        preferences.edit().putString(appLanguageKey, language).commit();
    }

    /**
     * Holds UserSyncHelper's packed counter: a count in the low four bits plus flags 16, 32 and
     * 64. It is 0 when never set.
     */
    public int getFeedbackDialogCount() {
        return preferences.getInt(feedbackDialogCountKey, 0);
    }

    public void setFeedbackDialogCount(int feedbackDialogCount) {
        preferences.edit().putInt(feedbackDialogCountKey, feedbackDialogCount).commit();
    }

    public void setMccMncDiscoverType(String sDiscoverType) {
        preferences.edit().putString(mccMncDiscoverTypeKey, sDiscoverType).commit();
    }

    /**
     * Empty string when never set.
     */
    public String getMccMncDiscoverType() {
        return preferences.getString(mccMncDiscoverTypeKey, "");
    }

    /**
     * Falls back to false when the key is missing, and that false is cached like a stored value.
     */
    public boolean isTutorialViewed() {
        if (!tutorialViewedLoaded) {
            tutorialViewed = preferences.getBoolean(tutorialViewedKey, false);
            tutorialViewedLoaded = true;
        }
        return tutorialViewed;
    }

    public void setTutorialViewed(boolean isviewed) {
        preferences.edit().putBoolean(tutorialViewedKey, isviewed).commit();
        tutorialViewed = isviewed;

        // Marking the field loaded lets a later isTutorialViewed return the value just set without
        // reading preferences; the other cached setters below follow the same pattern.
        if (!tutorialViewedLoaded) {
            tutorialViewedLoaded = true;
        }
    }

    public boolean isLanguageSelectedFirstTime() {
        if (!languageSelectedFirstTimeLoaded) {
            languageSelectedFirstTime = preferences.getBoolean(languageSelectedFirstTimeKey, false);
            languageSelectedFirstTimeLoaded = true;
        }
        return languageSelectedFirstTime;
    }

    public void setLanguageSelectedFirstTime(boolean isviewed) {
        preferences.edit().putBoolean(languageSelectedFirstTimeKey, isviewed).commit();
        languageSelectedFirstTime = isviewed;

        if (!languageSelectedFirstTimeLoaded) {
            languageSelectedFirstTimeLoaded = true;
        }
    }

    /**
     * defaultUrl is used only on the first call and only when nothing is stored, and it is never
     * written back. Example: on an empty store a first call with "a" returns "a", a later call
     * with "b" still returns "a", and after the process restarts the first default passed in that
     * run applies again.
     */
    public String getBuildVariant(String defaultUrl) {
        if (!apiUrlTypeLoaded) {
            apiUrlType = preferences.getString(apiUrlTypeKey, defaultUrl);
            apiUrlTypeLoaded = true;
        }
        return apiUrlType;
    }

    public void setBuildVariant(String urlType) {
        preferences.edit().putString(apiUrlTypeKey, urlType).commit();
        apiUrlType = urlType;

        if (!apiUrlTypeLoaded) {
            apiUrlTypeLoaded = true;
        }
    }

    /**
     * Same caching rule as getBuildVariant: the first default wins until setAppName is called.
     */
    public String getAppName(String defaultUrl) {
        // Reads the api_url key, the same key setAppName writes.
        if (!apiUrlLoaded) {
            apiUrl = preferences.getString(apiUrlKey, defaultUrl);
            apiUrlLoaded = true;
        }
        return apiUrl;
    }

    public void setAppName(String sApiUrl) {
        preferences.edit().putString(apiUrlKey, sApiUrl).commit();
        apiUrl = sApiUrl;

        if (!apiUrlLoaded) {
            apiUrlLoaded = true;
        }
    }

    /**
     * Same caching rule: the first default wins until setAppFlavor is called.
     */
    public String getAppFlavor(String defaultUrl) {
        if (!apiHeUrlLoaded) {
            // Reads the api_he_url key, the same key setAppFlavor writes.
            apiHeUrl = preferences.getString(apiHeUrlKey, defaultUrl);
            apiHeUrlLoaded = true;
        }
        return apiHeUrl;
    }

    public void setAppFlavor(String sApiHeUrl) {
        preferences.edit().putString(apiHeUrlKey, sApiHeUrl).commit();
        apiHeUrl = sApiHeUrl;

        if (!apiHeUrlLoaded) {
            apiHeUrlLoaded = true;
        }
    }

    /**
     * 0 when setEventCount has never been called.
     */
    public int getEventCount() {
        return preferences.getInt(eventCountKey, 0);
    }

    public void setEventCount(int feedbackDialogCount) {
        preferences.edit().putInt(eventCountKey, feedbackDialogCount).commit();
    }

    public boolean isMobileConnectOn() {
        // Defaults to false, while isVideoProfileOn below defaults to true.
        return preferences.getBoolean(mobileConnectOnKey, false);
    }

    public void setMobileConnectOn(boolean isSet) {
        preferences.edit().putBoolean(mobileConnectOnKey, isSet).commit();
    }

    public boolean isVideoOverlayViewed() {
        // The key is written as a literal in both this getter and its setter, so the two strings
        // must stay identical.
        return preferences.getBoolean("is_video_overlay_viewed", false);
    }

    public void setVideoOverlayViewed(boolean isSet) {
        preferences.edit().putBoolean("is_video_overlay_viewed", isSet).commit();
    }

    public boolean isVideoProfileOn() {
        return preferences.getBoolean(videoProfileOnKey, true);
    }

    public void setVideoProfileOn(boolean isSet) {
        preferences.edit().putBoolean(videoProfileOnKey, isSet).commit();
    }

    public String getVideoTimingMin() {
        // Minutes are stored as strings exactly as given, with defaults 10 and 30; nothing here
        // parses them or compares the minimum with the maximum.
        return preferences.getString(videoTimingMinKey, "10");
    }

    public void setVideoTimingMin(String sMinutes) {
        preferences.edit().putString(videoTimingMinKey, sMinutes).commit();
    }

    public String getVideoTimingMax() {
        return preferences.getString(videoTimingMaxKey, "30");
    }

    public void setVideoTimingMax(String sMinutes) {
        preferences.edit().putString(videoTimingMaxKey, sMinutes).commit();
    }

    //Tutorial View settings start
    public boolean isTutorialViewStarted() {
        if (!tutorialViewStartedLoaded) {
            tutorialViewStarted = preferences.getBoolean(tutorialViewStartedKey, false);
            tutorialViewStartedLoaded = true;
        }
        return tutorialViewStarted;
    }

    public void setTutorialViewStarted(boolean isviewed) {
        preferences.edit().putBoolean(tutorialViewStartedKey, isviewed).commit();
        tutorialViewStarted = isviewed;

        if (!tutorialViewStartedLoaded) {
            tutorialViewStartedLoaded = true;
        }
    }

    public boolean isLeftSwipeLearned() {
        if (!leftSwipeLearnedLoaded) {
            leftSwipeLearned = preferences.getBoolean(leftSwipeLearnedKey, false);
            leftSwipeLearnedLoaded = true;
        }
        return leftSwipeLearned;
    }

    public void setLeftSwipeLearned(boolean isviewed) {
        preferences.edit().putBoolean(leftSwipeLearnedKey, isviewed).commit();
        leftSwipeLearned = isviewed;

        if (!leftSwipeLearnedLoaded) {
            leftSwipeLearnedLoaded = true;
        }
    }

    public boolean isRightSwipeLearned() {
        if (!rightSwipeLearnedLoaded) {
            rightSwipeLearned = preferences.getBoolean(rightSwipeLearnedKey, false);
            rightSwipeLearnedLoaded = true;
        }
        return rightSwipeLearned;
    }

    public void setRightSwipeLearned(boolean isviewed) {
        preferences.edit().putBoolean(rightSwipeLearnedKey, isviewed).commit();
        rightSwipeLearned = isviewed;

        if (!rightSwipeLearnedLoaded) {
            rightSwipeLearnedLoaded = true;
        }
    }

    /**
     * The Rtl variants use their own keys, so swipes learned in a right-to-left layout are tracked
     * apart from the left-to-right ones.
     */
    public boolean isLeftSwipeLearnedRtl() {
        if (!leftSwipeLearnedRtlLoaded) {
            leftSwipeLearnedRtl = preferences.getBoolean(leftSwipeLearnedRtlKey, false);
            leftSwipeLearnedRtlLoaded = true;
        }
        return leftSwipeLearnedRtl;
    }

    public void setLeftSwipeLearnedRtl(boolean isviewed) {
        preferences.edit().putBoolean(leftSwipeLearnedRtlKey, isviewed).commit();
        leftSwipeLearnedRtl = isviewed;

        if (!leftSwipeLearnedRtlLoaded) {
            leftSwipeLearnedRtlLoaded = true;
        }
    }

    public boolean isRightSwipeLearnedRtl() {
        if (!rightSwipeLearnedRtlLoaded) {
            rightSwipeLearnedRtl = preferences.getBoolean(rightSwipeLearnedRtlKey, false);
            rightSwipeLearnedRtlLoaded = true;
        }
        return rightSwipeLearnedRtl;
    }

    public void setRightSwipeLearnedRtl(boolean isviewed) {
        preferences.edit().putBoolean(rightSwipeLearnedRtlKey, isviewed).commit();
        rightSwipeLearnedRtl = isviewed;

        if (!rightSwipeLearnedRtlLoaded) {
            rightSwipeLearnedRtlLoaded = true;
        }
    }
    //Tutorial View settings end

    /** The switches that the heartbeat's settings carry. */
    public void saveSettings(AppFlags settings) {
        // Each setter commits on its own, so the two switches reach disk in two separate writes; a
        // null settings argument throws before either is saved.
        setMobileConnectOn(settings.isMobileConnectOn());
        setVideoProfileOn(settings.isVideoProfileOn());
    }

    private final String latestVersionCodeKey = "latest_version_code";
    private final String minVersionCodeKey = "min_version_code";
    private final String sessionTokenKey = "session_token";
    private final String accountIdKey = "account_id";
    private final String accountEmailKey = "account_email";

    /** The newest and the oldest supported version codes, as the heartbeat names them. */
    public void setLatestVersionCode(String versionCode) {
        // Stored as strings exactly as given, each call replacing the previous value.
        preferences.edit().putString(latestVersionCodeKey, versionCode).commit();
    }

    public void setMinVersionCode(String versionCode) {
        preferences.edit().putString(minVersionCodeKey, versionCode).commit();
    }

    /** The signed-in account's session token, id and email, as the login reply gives them. */
    public void setSessionToken(String token) {
        // Stored under session_token as given, overwriting any earlier token; the id and email are
        // set by separate calls, each with its own commit.
        preferences.edit().putString(sessionTokenKey, token).commit();
    }

    public void setAccountId(String accountId) {
        preferences.edit().putString(accountIdKey, accountId).commit();
    }

    public void setAccountEmail(String accountEmail) {
        preferences.edit().putString(accountEmailKey, accountEmail).commit();
    }
}
