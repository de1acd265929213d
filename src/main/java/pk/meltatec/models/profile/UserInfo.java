/*
 * Holds the user block of AppConfig: a UserBasic plus a rating-pending flag and its since-value,
 * with alias accessors for both.
 */
package pk.meltatec.models.profile;

public class UserInfo {
    @com.google.gson.annotations.SerializedName("basic")
    private UserBasic basic;

    @com.google.gson.annotations.SerializedName("isRatingPending")
    private String ratingPending;

    @com.google.gson.annotations.SerializedName("ratingPendingSince")
    private String ratingPendingSince;

    /**
     * Substitutes "N" when the flag is null; any other value passes through unchanged.
     */
    public String getRatingPending() {
        return ratingPending == null ? "N" : ratingPending;
    }

    public void setRatingPending(String ratingPending) {
        this.ratingPending = ratingPending;
    }

    public String getRatingPendingSince() {
        return ratingPendingSince;
    }

    /**
     * getBasic and getProfile return the same UserBasic reference.
     */
    public UserBasic getBasic() {
        return basic;
    }

    public UserBasic getProfile() {
        return basic;
    }

    /**
     * getElapsedSeconds and setElapsedSeconds read and write the same ratingPendingSince field as
     * getRatingPendingSince.
     */
    public String getElapsedSeconds() {
        return ratingPendingSince;
    }

    public void setElapsedSeconds(String ratingPendingSince) {
        this.ratingPendingSince = ratingPendingSince;
    }
}
