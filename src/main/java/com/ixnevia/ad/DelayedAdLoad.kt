/*
 * Waits one second on the main thread, then calls RewardRefreshCoroutine for key PLFF and
 * NativeRefresh for any other key.
 */
package com.ixnevia.ad

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun AdMobLoader.delayedAdLoad(adKey: String) {
    MainScope().launch {
        delay(1000L)
        withContext(Dispatchers.Main) {
            if (adKey == "PLFF") {
                RewardRefreshCoroutine(adKey)
                // Returning here keeps PLFF out of NativeRefresh.
                return@withContext
            }
            NativeRefresh(adKey)
        }
    }
}
