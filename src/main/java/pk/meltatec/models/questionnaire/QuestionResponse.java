/*
 * Holds a questionnaire reply: the Questionnaire in "data" plus "apiName" and "msg" strings, each
 * null when its key is absent.
 */
package pk.meltatec.models.questionnaire;

public class QuestionResponse {
    @com.google.gson.annotations.SerializedName("data")
    private Questionnaire data;

    @com.google.gson.annotations.SerializedName("apiName")
    private String apiName;

    @com.google.gson.annotations.SerializedName("msg")
    private String message;

    public Questionnaire getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getApiName() {
        return apiName;
    }
}
