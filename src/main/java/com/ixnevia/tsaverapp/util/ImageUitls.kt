/*
 * Loads a remote video URL into an ImageView through Glide, and does nothing when the context is
 * null.
 */
package com.ixnevia.tsaverapp.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

abstract class ImageUitls {
    companion object {
        fun loadFirstFrameRemoteVideo(context: Context?, view: ImageView, video_url: String){
            if (context != null) {
                Glide.with(context).load(video_url).into(view)
            };
        }
    }
}
