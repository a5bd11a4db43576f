/*
 * Loads download records from a DownloadRepository inside launchRequest and publishes them through
 * two LiveData holders; failures are posted to errorData().
 */
package app.download

import androidx.lifecycle.MutableLiveData
import com.ixnevia.db.DownloadItemBean
import com.ixnevia.network.DownloadRepository

class HistoryViewModel:BaseViewModel() {


    /**
     * Created on first access; postValue in the load methods queues updates onto the main thread.
     */
    val historyLiveData by lazy { createHistoryLiveData() }
    private fun createHistoryLiveData() = MutableLiveData<List<DownloadItemBean>?>()

    val favoriteLiveData by lazy { createFavoriteLiveData() }
    private fun createFavoriteLiveData() = MutableLiveData<List<DownloadItemBean>?>()

    fun loadFavorites(){
        launchRequest({
            // Same repository call as loadHistory; only the target LiveData differs.
            val favorites = apiClient.getAllDownloads()
            favoriteLiveData.postValue(favorites.asList())
        },{
            errorData().postValue(it)
        },{})
    }

    fun loadHistory(){
        launchRequest({
            val history = apiClient.getAllDownloads()
            historyLiveData.postValue(history.asList())
        },{
            errorData().postValue(it)
        },{})
    }

    /**
     * 初始化网络请求客户端
     */
    val apiClient = DownloadRepository()
}
