/*
 * Holds one entry of AppConfig's alertInfo list: an image URL, a caption, a message, button text,
 * an action string and a type string. All fields are plain strings with no defaults, so each
 * getter returns null when its key is absent.
 */
package pk.meltatec.models.profile;

public class PromoBanner {
    @com.google.gson.annotations.SerializedName("image_url")
    private String imageUrl;

    @com.google.gson.annotations.SerializedName("caption")
    private String caption;

    @com.google.gson.annotations.SerializedName("message")
    private String message;

    @com.google.gson.annotations.SerializedName("button_text")
    private String buttonText;

    @com.google.gson.annotations.SerializedName("action")
    private String action;

    @com.google.gson.annotations.SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }
}
