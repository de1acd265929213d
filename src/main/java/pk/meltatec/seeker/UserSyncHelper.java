/*
 * Keeps a feedback-prompt counter packed into one int stored through AppSettings. The low four
 * bits count events, flag 32 marks that the first check happened, flag 16 marks that the count has
 * reached 10, and flag 64 turns everything off. incrementDialogCount and resetDialogCount change
 * the count. showFeedbackView decides whether to show the prompt and zeroes the count when it
 * does. disableFeedbackDialog stores 64, which every other method checks first and then leaves
 * alone.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.util.Log;

public class UserSyncHelper {
    private static final String TAG = UserSyncHelper.class.getSimpleName();

    public static void incrementDialogCount(Context context) {
        int feedbackDialogCount = AppSettings.getInstance(context).getFeedbackDialogCount();
        int feedbackDialogCountAfter;

        // With flag 64 set the stored value is left unchanged.
        if ((feedbackDialogCount & 64) != 64) {

            // Increments the count in the low four bits and keeps the flags intact.
            feedbackDialogCountAfter = ((feedbackDialogCount + 1) & 0x0F) | (feedbackDialogCount & 0x70);

            // The count wraps within four bits: stored 47 (flag 32, count 15) becomes 48, masked
            // to count 0, giving 32.
            Log.i(TAG, String.format("incrementDialogCount: feedbackDialogCount (%s, %d) feedbackDialogCountAfter(%s, %d)",
                    Integer.toBinaryString(feedbackDialogCount), feedbackDialogCount,
                    Integer.toBinaryString(feedbackDialogCountAfter), feedbackDialogCountAfter));

            AppSettings.getInstance(context).setFeedbackDialogCount(feedbackDialogCountAfter);
        }
    }

    public static void resetDialogCount(Context context) {
        int feedbackDialogCount = AppSettings.getInstance(context).getFeedbackDialogCount();
        int feedbackDialogCountAfter;

        if ((feedbackDialogCount & 64) != 64) {
            // Resets the count to 1 and keeps the flags intact.
            feedbackDialogCountAfter = 1 | (feedbackDialogCount & 0x70);

            // Example: stored 53 (flags 32 and 16, count 5) becomes 1 | 48 = 49.
            Log.i(TAG, String.format("resetDialogCount: feedbackDialogCount (%s, %d) feedbackDialogCountAfter(%s, %d)",
                    Integer.toBinaryString(feedbackDialogCount), feedbackDialogCount,
                    Integer.toBinaryString(feedbackDialogCountAfter), feedbackDialogCountAfter));

            AppSettings.getInstance(context).setFeedbackDialogCount(feedbackDialogCountAfter);
        }
    }

    /**
     * The first call only sets flag 32 and returns false. Until flag 16 is set, later calls return
     * false while the count is under 10. The call that sees 10 or more sets flag 16 and shows.
     * After that, any count of 5 or more shows. Example: 42 (32 plus count 10) becomes 58, then
     * 48, and returns true; later 53 becomes 48 and returns true again.
     */
    public static boolean showFeedbackView(Context context) {
        boolean show = false;
        int feedbackDialogCount = AppSettings.getInstance(context).getFeedbackDialogCount();

        Log.i(TAG, String.format("showFeedbackView: %s %d", Integer.toBinaryString(feedbackDialogCount), feedbackDialogCount));
        if ((feedbackDialogCount & 64) != 64) {

            // The first check only sets flag 32
            if ((feedbackDialogCount & 32) != 32) {
                feedbackDialogCount = feedbackDialogCount | 32;
                Log.i(TAG, String.format("showFeedbackView: Count | 32 %s %d", Integer.toBinaryString(feedbackDialogCount), feedbackDialogCount));
                AppSettings.getInstance(context).setFeedbackDialogCount(feedbackDialogCount);
            } else {
                if ((feedbackDialogCount & 16) != 16) {
                    // Flag 16 is set only once the count has reached 10
                    if ((feedbackDialogCount & 0x0F) >= 10) {
                        feedbackDialogCount = feedbackDialogCount | 16;
                        Log.i(TAG, String.format("showFeedbackView: Count | 16 %s %d", Integer.toBinaryString(feedbackDialogCount), feedbackDialogCount));
                        AppSettings.getInstance(context).setFeedbackDialogCount(feedbackDialogCount);
                    } else {
                        // Returns without saving anything.
                        return show;
                    }
                }

                if((feedbackDialogCount & 0x0F) >= 5) {
                    // Keeps flags 16, 32 and 64 and sets the count to zero, so counting toward the
                    // next prompt starts again.
                    feedbackDialogCount = (feedbackDialogCount & 0x70);
                    Log.i(TAG, String.format("showFeedbackView: Count & 112 %s %d", Integer.toBinaryString(feedbackDialogCount), feedbackDialogCount));
                    AppSettings.getInstance(context).setFeedbackDialogCount(feedbackDialogCount);
                    show = true;
                }
            }

        }

        return show;
    }

    public static void disableFeedbackDialog(Context context) {
        // Overwrites the whole value, clearing the count and the other flags; from then on no
        // method here changes it.
        AppSettings.getInstance(context).setFeedbackDialogCount(64);
    }
}
