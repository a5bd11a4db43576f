package app.download

import androidx.lifecycle.x_2
import com.ixnevia.db.DownloadItemBean
import com.ixnevia.network.DownloadRepository

class HistoryViewModel:BaseViewModel() {


    val historyLiveData by lazy { createHistoryLiveData() }
    private fun createHistoryLiveData() = x_2<List<DownloadItemBean>?>()

    val favoriteLiveData by lazy { createFavoriteLiveData() }
    private fun createFavoriteLiveData() = x_2<List<DownloadItemBean>?>()

    fun loadFavorites(){
        launchRequest({
            val favorites = apiClient.getAllDownloads()
            favoriteLiveData.i(favorites.asList())
        },{
            errorData().i(it)
        },{})
    }

    fun loadHistory(){
        launchRequest({
            val history = apiClient.deleteAllDownloads()
            historyLiveData.i(history.asList())
        },{
            errorData().i(it)
        },{})
    }

    /**
     * 初始化网络请求客户端
     */
    val apiClient = DownloadRepository()
}
