package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's analytics: no analytics SDK is named anywhere, so each event is written,
 * with its parameters, to Logcat under one tag.
 */
public final class AnalyticsLogger {
    private static final String TAG = "TikSaveAnalytics";
    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name) {
        Log.i(TAG, name);
    }

    public void logEvent(String name, Map<String, Object> params) {
        Log.i(TAG, name + " " + params);
    }

    public void logEventWithParams(String name, Map<String, String> params) {
        Log.i(TAG, name + " " + params);
    }

    public void startSession(Context context) {
        logEvent("session_start_" + context.getClass().getSimpleName());
    }
}
