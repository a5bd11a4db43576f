/*
 * Shows a full-width dialog anchored to the bottom of the screen that offers download choices for
 * one item: plain, with watermark, MP3 and HD video. onCreate sets up the window, inflates the
 * layout, looks up the views and connects the caller's four click listeners to the buttons. bind
 * then fills in the cover, author name and author description from a DownloadItemBean. The HD
 * choice depends on the billing manager's pro status at creation time.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ixnevia.billing.PurchasesBillingMananger
import com.ixnevia.db.DownloadItemBean
import com.ixnevia.tiksave.R
import com.ixnevia.tsaverapp.util.ImageUitls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class DownloadOptionsDialog constructor(
        context: Context,
        activity: Activity,
        private val onClick: View.OnClickListener,
        private val onClickWithWaterMark: View.OnClickListener,
        private val onClickMP3: View.OnClickListener,
        private val onClickHdVideo: View.OnClickListener
) : Dialog(context) {

    private lateinit var ivCover: ImageView
    private lateinit var tvAuthorName: TextView
    private lateinit var tvAuthorDesc: TextView
    private lateinit var tvDownloadBtn: View
    private lateinit var tvDownloadWithWaterMarkBtn: View
    private lateinit var tvDownloadMP3Btn: View
    private lateinit var tvDownloadHdVideo: View
    private lateinit var tvNwmSize: TextView
    private lateinit var tvWmSize: TextView
    private lateinit var tvMusicSize: TextView
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private fun initViews() {

        // requestFeature only works before any content view is set, so the layout is inflated
        // inside this block, after the window features and attributes. If the window is null, no
        // layout is inflated here.
        this.window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.decorView.setPadding(0, 0, 0, 0)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.anim_dialog
            lp.gravity = Gravity.BOTTOM
            it.attributes = lp
            // The transparent background means only the inflated layout's own drawing is visible,
            // not a default dialog frame.
            it.setBackgroundDrawableResource(android.R.color.transparent)

            setContentView(R.layout.dialog_download_options)
            this.setCanceledOnTouchOutside(true)
        }

        ivCover = findViewById(R.id.ivCover)
        tvAuthorName = findViewById(R.id.tvAuthorName)
        tvAuthorDesc = findViewById(R.id.tvAuthorDesc)

        tvDownloadBtn = findViewById(R.id.tvDownloadBtn)
        tvDownloadWithWaterMarkBtn = findViewById(R.id.tvDownloadWithWaterMarkBtn)
        tvDownloadMP3Btn = findViewById(R.id.tvDownloadMP3Btn)
        tvDownloadHdVideo = findViewById(R.id.tvDownloadHdVideo)


        tvNwmSize = findViewById(R.id.tvNwmSize)
        tvWmSize = findViewById(R.id.tvWmSize)
        tvMusicSize = findViewById(R.id.tvMusicSize)

        tvDownloadBtn.setOnClickListener(onClick)
        tvDownloadWithWaterMarkBtn.setOnClickListener(onClickWithWaterMark)
        tvDownloadMP3Btn.setOnClickListener(onClickMP3)

        // HD download is offered only to pro users. For everyone else the button is set to GONE,
        // which also removes it from layout, and no listener is attached.
        if(PurchasesBillingMananger.sPurchasesBillingMananger.isProUser()) {
            tvDownloadHdVideo.setOnClickListener(onClickHdVideo)
        } else {
            tvDownloadHdVideo.visibility = View.GONE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    /**
     * Writes to views that are assigned in initViews, so this must run after onCreate, that is,
     * after the dialog has been created or shown. The three size labels are cleared to empty text
     * rather than filled from the item.
     */
    fun bind(info: DownloadItemBean) {
        ImageUitls.loadFirstFrameRemoteVideo(context, ivCover, info.cover)
        tvAuthorName.text = info.authorNickname
        tvAuthorDesc.text = info.authorDesc

        tvNwmSize.text = ""
        tvMusicSize.text = ""
        tvWmSize.text = ""
    }

}
