/*
 * Holds one answer option for a question, an id and its text, read from JSON and changeable
 * through plain setters.
 */
package pk.meltatec.models.questionnaire;

public class QuestionAnswer {
    @com.google.gson.annotations.SerializedName("answerId")
    private String answerId;


    @com.google.gson.annotations.SerializedName("answer")
    private String answer;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
