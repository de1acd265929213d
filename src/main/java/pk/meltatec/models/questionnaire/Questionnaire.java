/*
 * Holds a questionnaire's heading, its subheading and its list of QuestionItem entries read from
 * the "jobQues" key.
 */
package pk.meltatec.models.questionnaire;

import java.util.List;

public class Questionnaire {

    /**
     * No default, so getJobQuestions returns null when "jobQues" is absent.
     */
    @com.google.gson.annotations.SerializedName("jobQues")
    private List<QuestionItem> jobQuestions;

    @com.google.gson.annotations.SerializedName("heading")
    private String heading;

    @com.google.gson.annotations.SerializedName("subHeading")
    private String subHeading;

    public List<QuestionItem> getJobQuestions() {
        return jobQuestions;
    }

    public String getHeading() {
        return heading;
    }

    public String getSubHeading() {
        return subHeading;
    }
}
