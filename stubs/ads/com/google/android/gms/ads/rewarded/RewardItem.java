/* Stand-in for the Google Mobile Ads SDK (not served here): every load succeeds with an empty ad. See README. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
