/*
 * Builds the list by hand in a LinearLayout rather than through an adapter. Each time history or
 * favorite data arrives, showItems clears the list and inflates one row per item whose file still
 * exists. HistoryViewModel is scoped to the activity, so fragments of the same activity can share
 * it; DownloadViewModel belongs to this fragment alone. The delete button passes the item to
 * downloadViewModel.updateItem with true and drops its row at once, without waiting for a reload.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.download.DownloadViewModel
import app.download.HistoryViewModel
import com.ixnevia.db.DownloadItemBean
import com.ixnevia.tsaverapp.R
import com.ixnevia.tsaverapp.ui.NewPlayerActivity
import com.ixnevia.tsaverapp.util.FileUtils
import com.ixnevia.tsaverapp.util.ImageUitls
import com.ixnevia.tsaverapp.util.ShareUtils

/** The Manage tab: the saved downloads, newest first, to open, share or delete. */
class ManageFragment : Fragment() {
    private lateinit var listView: LinearLayout
    private lateinit var historyViewModel: HistoryViewModel
    private lateinit var downloadViewModel: DownloadViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_manage, container, false)
        listView = root.findViewById(R.id.manage_list)
        // Activity scope, so this model outlives the fragment's view.
        historyViewModel = ViewModelProvider(requireActivity()).get(HistoryViewModel::class.java)
        downloadViewModel = ViewModelProvider(this).get(DownloadViewModel::class.java)
        // HomeFragment reloads one or the other after a download; both hold the saved items.
        historyViewModel.historyLiveData.observe(viewLifecycleOwner) { showItems(it) }
        historyViewModel.favoriteLiveData.observe(viewLifecycleOwner) { showItems(it) }
        // This only starts the load. The rows are drawn when the observers above receive the
        // result.
        historyViewModel.loadHistory()
        return root
    }

    private fun showItems(items: List<DownloadItemBean>?) {
        // Clearing first keeps rows from doubling up when both streams, or repeated emissions,
        // reach showItems.
        listView.removeAllViews()
        // A null list draws nothing. Items whose local_save_path is not a file are hidden but stay
        // in the data.
        items?.filter { FileUtils.isFile(it.local_save_path) }?.forEach { item ->
            val row = layoutInflater.inflate(R.layout.item_download, listView, false)
            ImageUitls.loadFirstFrameRemoteVideo(context, row.findViewById(R.id.ivCover), item.cover)
            row.findViewById<TextView>(R.id.tvAuthorName).text = item.author_nickname
            row.findViewById<TextView>(R.id.tvAuthorDesc).text = item.author_desc
            row.setOnClickListener { NewPlayerActivity.startActivity(context, item.local_save_path, true) }
            row.findViewById<ImageView>(R.id.share_button).setOnClickListener { ShareUtils.shareFile(requireContext(), item) }
            row.findViewById<ImageView>(R.id.delete_button).setOnClickListener {
                downloadViewModel.updateItem(item, true)
                // The row goes at once; showItems rebuilds the list if the model emits again.
                listView.removeView(row)
            }
            listView.addView(row)
        }
    }
}
