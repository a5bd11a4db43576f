package com.ixnevia.tsaverapp.ui

import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import com.ixnevia.tsaverapp.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Every 200 ms, pushes the player's current position to the seek bar and the start time label on the main thread.
internal suspend fun CoroutineScope.playerPositionLoop(
    videoPlayer: () -> VideoView,
    seekBarPlayer: () -> ProgressBar,
    tvPlayerStartTime: () -> TextView
) {
    while (true) {
        delay(200)
        launch(Dispatchers.Main) {
            Log.d("startCountDown","currentPosition:"+ videoPlayer().currentPosition)
            seekBarPlayer()
                .setProgress(videoPlayer().currentPosition.toInt())
            tvPlayerStartTime()
                .setText(Utils.formateMilliSeccond(videoPlayer().currentPosition.toLong()))
        }
    }
}
