/*
 * Result callback with a no-argument form and one carrying a UserProfile.
 */
package pk.meltatec.callbacks;

import pk.meltatec.models.UserProfile;

public interface ResultListener {

    void onResult();

    void onResult(UserProfile up);
}
