/*
 * Logs one event per call, named "resume_" plus the activity's simple class name, for example
 * resume_NewPlayerActivity.
 */
package tracking.resume;

import android.app.Activity;

import analytics.AnalyticsLogger;

public final class ResumeTracker {
    public static void track(Activity activity) {
        AnalyticsLogger.getInstance().logEvent("resume_" + activity.getClass().getSimpleName());
    }
}
