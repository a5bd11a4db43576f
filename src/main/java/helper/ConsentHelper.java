package helper;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/** Asks UMP for the consent information of this activity; AdMobLoader.gatherConsent shows the form if needed. */
public class ConsentHelper {
    private static final String TAG = "ConsentHelper";

    public void init(Activity activity) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity, params,
                () -> Log.d(TAG, "consent information updated"),
                formError -> Log.w(TAG, "consent information update failed: " + formError.getMessage()));
    }
}
