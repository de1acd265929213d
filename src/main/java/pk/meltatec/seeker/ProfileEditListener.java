package pk.meltatec.seeker;

/**
 * A screen that, when the user leaves it, may ask the home screen to start again (e.g. after a
 * language change, so that it shows its texts in the new language).
 */
public interface ProfileEditListener {

    boolean shouldReturnToMain();
}
