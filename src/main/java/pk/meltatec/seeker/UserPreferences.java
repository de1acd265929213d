/*
 * Persists user profile fields and app flags through a PreferenceStore, one string key per value.
 * getInstance lazily builds one shared instance from the first Context it receives. Each getter
 * reads its key with a default (an empty string, 0 or -1), copies it into a matching field and
 * returns it, while setters write to the store. The store is therefore what every read consults,
 * and the fields only mirror the last read or write.
 */
package pk.meltatec.seeker;

import android.content.Context;

public class UserPreferences {
	/**
	 * Stays null when the private no-argument constructor is used; only the Context constructor
	 * creates the store that every getter and setter calls.
	 */
	private PreferenceStore prefs = null;

	private final String shareJobTemplateKey = "register_share_job_template";
	private String userId;

	/**
	 * Set lazily by getInstance and public, so any code can read or replace the shared instance.
	 */
	public static UserPreferences instance;
	private Context context;

	/**
	 * These strings are the stored keys; renaming one leaves earlier saved values under the old
	 * key, where the getters no longer find them. For example, getUserId reads whatever was saved
	 * under "register_userid_pref".
	 */
	private final String userIdKey = "register_userid_pref";   
	private final String firstNameKey = "register_firstname_pref";
	private final String lastNameKey = "register_lastname_pref";
	private final String cityKey = "register_city_pref";
	private final String countryKey = "register_country_pref";
	private final String photoKey = "register_photo_pref";
	private final String jobTitleKey = "register_jobtitle_pref";
	private final String jobCompanyKey = "register_jobcompany_prefss";
	private final String isPaKey = "register_ispa_prefss";
	private final String currentSalaryKey = "register_curSal_prefss";
	private final String canApplyKey = "user_can_apply";
	private final String appVersionCodeKey = "register_appversion_code_prefss";
	private final String cancelDialogKey = "register_cancle_dialog_prefss";
	private final String haveExperienceKey = "user_have_experience";
	private final String showJobPreferenceKey = "show_job_preference";
	private final String totalEduCountKey = "user_totalEduCount";
	private final String totalExpCountKey = "user_totalExpCount";
	private final String appliedForCompleteProfileKey = "mjdp_as_applied_for_complete_profile";
	private final String appliedWithExtKey = "mjdp_as_applied_for_complete_profile_with_ext";
	private final String appliedKey = "mjdp_as_applied";
	private final String discardKey = "mjdp_as_discard";
	private final String savedKey = "mjdp_as_saved";
	private final String unsavedKey = "mjdp_as_unsaved";
	private final String gcmTokenKey = "gcm_token";
	private final String issMobileConnectKey = "issMobileConnect";
	private final String subMobileConnectKey = "subMobileConnect";
	private final String popupDataKey = "user_popup_data";
	private final String rickshawStartTimeKey = "rickshaw_notification_start_time";

	private String city;
	private String country;
	private String firstName;
	private String lastName;
	private String photo;
	private String jobTitle;
	private String jobCompany;
	private String isPa;
	private String currentSalary;
	private String canApply;
	private String showJobPreference;
	private Integer appVersionCode;
	private Integer cancelDialogFlag;
	private String appliedForCompleteProfile;
	private String appliedWithExt;
	private String applied;
	private String discard;
	private String saved;
	private String unsaved;
	private String gcmToken;
	private String pendingValue = "";
	private boolean pendingFlag = false;
	private String issMobileConnect;
	private String subMobileConnect;
	private String popupData;
	private long rickshawStartTime;

	/**
	 * Initialises the mirrored fields but not prefs, so an instance made here has no store.
	 */
	private UserPreferences() {
		userId = "";
		jobTitle = "";
		jobCompany = "";
		canApply = "";
		pendingFlag = false;
		popupData = "";
		subMobileConnect = "";
		issMobileConnect = "";
		gcmToken = "";
		rickshawStartTime = 0;
		chkJobs = "";
		chkJobsU = "";
		chkJobsV ="";
		appVersionCode = 0;
		cancelDialogFlag = 0;
	}

	/**
	 * Pattern for the getters below: read the stored value with an empty default, refresh the
	 * field, return it.
	 */
	public String getPopupData() {
		this.popupData = prefs.getString(popupDataKey, "");
		return this.popupData;
	}

	public void setPopupData(String popupData) {
		// Setters like this write only to the store; the field catches up on the next get.
		this.prefs.putString(this.popupDataKey, popupData);
	}

	public String getIssMobileConnect() {
		this.issMobileConnect = prefs.getString(issMobileConnectKey, "");
		return this.issMobileConnect;
	}

	public void setIssMobileConnect(String flag) {
		this.prefs.putString(this.issMobileConnectKey, flag);
	}

	public String getSubMobileConnect() {
		this.subMobileConnect = prefs.getString(subMobileConnectKey, "");
		return this.subMobileConnect;
	}

	public void setSubMobileConnect(String flag) {
		this.prefs.putString(this.subMobileConnectKey, flag);
	}

	public long getRickshawStartTime() {
		// Returns -1 when no time was stored; unlike most getters it leaves its field untouched.
		return this.prefs.getLong(this.rickshawStartTimeKey, -1L);
	}

	public void setRickshawStartTime(long rickshawStartTime) {
		this.prefs.putLong(this.rickshawStartTimeKey, rickshawStartTime);
	}

	public String getGcmToken() {
		this.gcmToken = prefs.getString(gcmTokenKey, "");
		return this.gcmToken;
	}

	public Integer getCancelDialogFlag() {
		// A missing flag reads as 0.
		this.cancelDialogFlag = prefs.getInt(this.cancelDialogKey, 0);
		return cancelDialogFlag;
	}

	public void setCancelDialogFlag(Integer cancelDialogFlag) {
		// Unboxing means a null argument throws NullPointerException before anything is written.
		this.prefs.putInt(this.cancelDialogKey, cancelDialogFlag.intValue());
	}

	public Integer getAppVersionCode() {
		this.appVersionCode = prefs.getInt(this.appVersionCodeKey, 0);
		return appVersionCode;
	}

	public void setAppVersionCode(Integer appVersionCode) {
		// The same rule holds here: a null version code throws on unboxing.
		this.prefs.putInt(this.appVersionCodeKey, appVersionCode.intValue());
	}

	public void setHaveExperience(String haveExperienceCount) {
		this.prefs.putString(this.haveExperienceKey, haveExperienceCount);
	}

	public String getJobTitle() {
		this.jobTitle = prefs.getString(this.jobTitleKey, "");
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.prefs.putString(this.jobTitleKey, jobTitle);
	}

	public String getShowJobPreference() {
		this.showJobPreference = prefs.getString(this.showJobPreferenceKey, "");
		return showJobPreference;
	}

	public void setShowJobPreference(String showPreferenceFlag) {
		this.prefs.putString(this.showJobPreferenceKey, showPreferenceFlag);
	}

	public String getCanApply() {
		this.canApply = prefs.getString(this.canApplyKey, "");
		return canApply;
	}

	public void setCanApply(String canApply) {
		this.prefs.putString(this.canApplyKey, canApply);
	}

	public String getCurrentSalary() {
		this.currentSalary = prefs.getString(this.currentSalaryKey, "");
		return currentSalary;
	}

	public void setCurrentSalary(String currentSalary) {
		this.prefs.putString(this.currentSalaryKey, currentSalary);
	}

	public String getJobCompany() {
		this.jobCompany = prefs.getString(this.jobCompanyKey, "");
		return jobCompany;
	}

	public void setJobCompany(String jobCompany) {
		this.prefs.putString(this.jobCompanyKey, jobCompany);
	}

	public String getLastName() {
		this.lastName = prefs.getString(this.lastNameKey, "");
		return lastName;
	}

	public void setLastName(String lastName) {
		this.prefs.putString(this.lastNameKey, lastName);
	}

	public String getPhoto() {
		this.photo = prefs.getString(this.photoKey, "");
		return photo;
	}

	public void setPhoto(String photo) {
		this.prefs.putString(this.photoKey, photo);
	}

	public String getFirstName() {
		this.firstName = prefs.getString(this.firstNameKey, "");
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.prefs.putString(this.firstNameKey, firstName);
	}

	public String getCountry() {
		this.country = prefs.getString(this.countryKey, "");
		return country;
	}

	public void setCountry(String country) {
		this.prefs.putString(this.countryKey, country);
	}

	public String getCity() {
		this.city = prefs.getString(this.cityKey, "");
		return city;
	}

	public void setCity(String city) {
		this.prefs.putString(this.cityKey, city);
	}

	public String getIsPa() {
		this.isPa = prefs.getString(this.isPaKey, "");
		return isPa;
	}

	public void setIsPa(String isPa) {
		this.prefs.putString(this.isPaKey, isPa);
	}

	/**
	 * The context of the first call is kept in the shared instance; later calls ignore their
	 * argument.
	 */
	public static UserPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new UserPreferences(context);
		}
		return instance;
	}

	/**
	 * Public, so callers can also build separate instances, each with its own PreferenceStore over
	 * the given context.
	 */
	public UserPreferences(Context context) {
		userId = "";
		chkJobs = "";
		chkJobsU = "";
		chkJobsV = "";
		jobTitle = "";
		jobCompany = "";
		canApply = "";
		gcmToken = "";
		appVersionCode = 0;
		cancelDialogFlag = 0;
		rickshawStartTime = 0;
		pendingFlag = false;
		popupData = "";
		subMobileConnect = "";
		issMobileConnect = "";

		this.context = context;
		prefs = new PreferenceStore(this.context);
	}

	public String getUserId() {
		userId = prefs.getString(userIdKey, "");
		return userId;
	}

	/**
	 * Unlike most setters, this updates the mirrored field as well as the store.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		prefs.putString(userIdKey, this.userId);
	}

	public String getShareJobTemplate() {
		// Read without a mirrored field; the language screen stores this value from the heartbeat
		// reply.
		return prefs.getString(this.shareJobTemplateKey, "");
	}

	public void setShareJobTemplate(String shareJobTemplate) {
		prefs.putString(this.shareJobTemplateKey, shareJobTemplate);
	}

	/**
	 * Blanks the identity fields one by one before asking the store to clear everything.
	 */
	public void clearAll() {
		setUserId("");
		setCity("");
		setCountry("");
		setFirstName("");
		setLastName("");
		setPhoto("");

		prefs.clearAll();
	}

	public String getAppliedForCompleteProfile() {
		this.appliedForCompleteProfile = prefs.getString(this.appliedForCompleteProfileKey, "");
		return appliedForCompleteProfile;
	}

	/**
	 * The applied, discard, saved and unsaved setters also update their fields before writing.
	 */
	public void setAppliedForCompleteProfile(String appliedForCompleteProfile) {
		this.appliedForCompleteProfile = appliedForCompleteProfile;
		prefs.putString(this.appliedForCompleteProfileKey, this.appliedForCompleteProfile);
	}

	public String getAppliedWithExt() {
		this.appliedWithExt = prefs.getString(this.appliedWithExtKey, "");
		return appliedWithExt;
	}

	public void setAppliedWithExt(String appliedWithExt) {
		this.appliedWithExt = appliedWithExt;
		prefs.putString(this.appliedWithExtKey, this.appliedWithExt);
	}

	public String getApplied() {
		this.applied = prefs.getString(this.appliedKey, "");
		return applied;
	}

	public void setApplied(String applied) {
		this.applied = applied;
		prefs.putString(this.appliedKey, this.applied);
	}

	public String getDiscard() {
		this.discard = prefs.getString(this.discardKey, "");
		return discard;
	}

	public void setDiscard(String discard) {
		this.discard = discard;
		prefs.putString(this.discardKey, this.discard);
	}

	public String getSaved() {
		this.saved = prefs.getString(this.savedKey, "");
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
		prefs.putString(this.savedKey, this.saved);
	}

	public String getUnsaved() {
		this.unsaved = prefs.getString(this.unsavedKey, "");
		return unsaved;
	}

	public void setUnsaved(String unsaved) {
		this.unsaved = unsaved;
		prefs.putString(this.unsavedKey, this.unsaved);
	}

	/**
	 * Declared last, but field initialisers run before any constructor body, so the constructors'
	 * assignments still come after these.
	 */
	private String chkJobs ="";
	private String chkJobsU = "";
	private String chkJobsV = "";
}
