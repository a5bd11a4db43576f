/*
 * Runs download requests through launchRequest and publishes results as LiveData. Resolving a
 * share URL posts one DownloadItemBean to infoLiveData, and a quality lookup posts a list to
 * beansLiveData. Each failure is posted to errorData(). Saving, updating and deleting records use
 * the same DownloadRepository.
 */
package app.download

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ixnevia.db.DownloadItemBean
import com.ixnevia.network.DownloadRepository
import com.ixnevia.tiksave.TikSaveApplication
import downloader.FileDownloader

class DownloadViewModel : BaseViewModel() {
    private val downloader = FileDownloader(TikSaveApplication.mInstance)
    val infoLiveData by lazy { createInfoLiveData() }
    private fun createInfoLiveData() = MutableLiveData<DownloadItemBean?>()

    val beansLiveData by lazy { createBeansLiveData() }

    private fun createBeansLiveData() = MutableLiveData<List<DownloadItemBean>?>()

    /**
     * Queries downloads for a share URL at the given quality; postValue lets the list be published
     * from whatever thread runs the block.
     */
    fun loadBeans(share_url: String,quality: Int){
        launchRequest({
            val result = apiClient.queryDownloadsByType(share_url,quality)
            beansLiveData.postValue(result.toList())
        },{
            errorData().postValue(it)
        },{})
    }


    val errorLiveData by lazy { errorData() }

    interface DownloadCallback {
        fun onStartDownload()

        fun onDownloadProgress(current: Int, total: Int)

        fun onDownloadComplete(result: String, success: Boolean)

        fun onDownloadError(reason: String)
    }

    /**
     * 初始化网络请求客户端
     */
    val apiClient = DownloadRepository()


    /**
     * Fetches video info for a share link, combines it with the URL into a DownloadItemBean and
     * posts it; failures that have a message are also logged under the NetWork: tag.
     */
    fun resolveShareUrl(
        tiktok_share_url: String,
        isAutoSave: Boolean,
        is_hd: Boolean
    ) {
        launchRequest({
            val isHd =if (is_hd) "1" else ""
            val result = apiClient.fetchVideoInfo(tiktok_share_url,isHd)


            val downloadItemBean = DownloadItemBean.covertFromTiktokDownloadInfo2(tiktok_share_url, result)

            infoLiveData.postValue(downloadItemBean)
        },{
            errorData().postValue(it)
            it.message?.let{ itInfo->
                Log.e("NetWork:",itInfo)
            }
        },{})

    }

    fun saveItem(item: DownloadItemBean, isMp3: Boolean) {
        launchRequest({ apiClient.insertDownload(item) }, { errorData().postValue(it) }, {})
    }

    /**
     * Deletes the record when isDelete is true and otherwise writes the changed item back.
     */
    fun updateItem(item: DownloadItemBean,isDelete: Boolean){
        launchRequest({
            if(isDelete){
                apiClient.deleteDownload(item)
            }else{
                apiClient.updateDownload(item)
            }
        },{
            errorData().postValue(it)
        },{})
    }
}
