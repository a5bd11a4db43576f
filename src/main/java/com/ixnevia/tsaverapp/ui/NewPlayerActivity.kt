/*
 * Plays one local video whose path arrives in the intent. The seek bar is sized to the video once
 * it is prepared, and the position loop then runs for as long as the activity lives.
 */
package com.ixnevia.tsaverapp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixnevia.tsaverapp.R
import kotlinx.coroutines.launch

/** Plays a saved file; playerPositionLoop keeps the seek bar and time label current until the screen closes. */
class NewPlayerActivity : AppCompatActivity(R.layout.activity_player) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = findViewById<VideoView>(R.id.video_view)
        val seekBar = findViewById<SeekBar>(R.id.seek_bar)
        val timeLabel = findViewById<TextView>(R.id.tv_start_time)
        // The maximum is set only when the player is prepared, since the duration (in
        // milliseconds) is unknown before that.
        videoView.setOnPreparedListener { seekBar.max = it.duration }
        videoView.setVideoPath(intent.getStringExtra(EXTRA_PATH))
        // A missing extra counts as true, so a plain intent without auto_play starts playback.
        if (intent.getBooleanExtra(EXTRA_AUTO_PLAY, true)) {
            videoView.start()
        }
        // The loop is given getters rather than the views, and it runs in lifecycleScope, so it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch { playerPositionLoop({ videoView }, { seekBar }, { timeLabel }) }
    }

    companion object {
        private const val EXTRA_PATH = "path"
        private const val EXTRA_AUTO_PLAY = "auto_play"

        /**
         * A null context starts nothing.
         */
        fun startActivity(context: Context?, path: String, autoPlay: Boolean) {
            context?.startActivity(
                Intent(context, NewPlayerActivity::class.java)
                    .putExtra(EXTRA_PATH, path)
                    .putExtra(EXTRA_AUTO_PLAY, autoPlay)
            )
        }
    }
}
