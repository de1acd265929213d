/*
 * Holds one job question parsed from JSON: its text, input and view types, hint, error message,
 * answer options and the user's answer fields. Defaults are set so that absent keys read as empty
 * strings.
 */
package pk.meltatec.models.questionnaire;

import java.util.ArrayList;

public class QuestionItem {
    @com.google.gson.annotations.SerializedName("questionId")
    public String questionId = "";

    @com.google.gson.annotations.SerializedName("question")
    public String question = "";

    /**
     * A boxed Boolean that defaults to true, so a question counts as required unless the reply
     * sends false.
     */
    @com.google.gson.annotations.SerializedName("isRequired")
    public Boolean required = true;

    @com.google.gson.annotations.SerializedName("input_type")
    public String inputType = "";

    /**
     * Defaults to "text" when the reply has no "view_type".
     */
    @com.google.gson.annotations.SerializedName("view_type")
    public String viewType = "text";

    @com.google.gson.annotations.SerializedName("externalLink")
    public String externalLink = "";

    @com.google.gson.annotations.SerializedName("userInfo")
    public String userInfo = "";

    @com.google.gson.annotations.SerializedName("errMsg")
    public String errorMessage = "";

    @com.google.gson.annotations.SerializedName("userInfoId")
    public String userInfoId = "";

    @com.google.gson.annotations.SerializedName("hint")
    public String hint = "";

    /**
     * Answer options, starting as an empty list so getMetaData is non-null when "metaData" is
     * absent.
     */
    @com.google.gson.annotations.SerializedName("metaData")
    public ArrayList<QuestionAnswer> metaData = new ArrayList<>();

    public Boolean isActive = true;

    public String getErrorMessage() {
        return errorMessage;
    }

    public ArrayList<QuestionAnswer> getMetaData() {
        return metaData;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns "" rather than null, covering a null passed to setUserInfoId.
     */
    public String getUserInfoId() {
        return userInfoId == null ? "" : userInfoId;
    }

    public void setUserInfoId(String userInfoId) {
        this.userInfoId = userInfoId;
    }

    public String getHint() {
        return hint;
    }
}
