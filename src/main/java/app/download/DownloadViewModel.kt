package app.download

import android.util.Log
import androidx.lifecycle.x_2
import com.ixnevia.db.DownloadItemBean
import com.ixnevia.network.DownloadRepository
import com.ixnevia.tiksave.TikSaveApplication
import database.AppDatabase

class DownloadViewModel : BaseViewModel() {
    private val database = AppDatabase(TikSaveApplication.getMInstance())
    val infoLiveData by lazy { createInfoLiveData() }
    private fun createInfoLiveData() = x_2<DownloadItemBean?>()

    val beansLiveData by lazy { createBeansLiveData() }

    private fun createBeansLiveData() = x_2<List<DownloadItemBean>?>()

    fun loadBeans(share_url: String,quality: Int){
        launchRequest({
            val result = apiClient.queryDownloadsByType(share_url,quality)
            beansLiveData.i(result.toList())
        },{
            errorData().i(it)
        },{})
    }


    private val errorLiveData by lazy { createErrorLiveData() }
    private fun createErrorLiveData() = x_2<Throwable?>()

    interface DownloadCallback {
        fun onStart()

        fun onProgress(current: Int, total: Int)

        fun onResult(result: String, success: Boolean)

        fun onError(reason: String)
    }

    /**
     * 初始化网络请求客户端
     */
    val apiClient = DownloadRepository()


    fun resolveShareUrl(
        tiktok_share_url: String,
        isAutoSave: Boolean,
        is_hd: Boolean
    ) {
        launchRequest({
            val isHd =if (is_hd) "1" else ""
            val result = apiClient.fetchVideoInfo(tiktok_share_url,isHd)


            val downloadItemBean = DownloadItemBean.covertFromTiktokDownloadInfo2(tiktok_share_url, result)

            infoLiveData.i(downloadItemBean)
        },{
            errorData().i(it)
            it.message?.let{ itInfo->
                Log.e("NetWork:",itInfo.toString())
            }
        },{})

    }

    fun updateItem(item: DownloadItemBean,isDelete: Boolean){
        launchRequest({
            if(isDelete){
                apiClient.deleteDownload(item)
            }else{
                apiClient.updateDownload(item)
            }
        },{
            errorData().i(it)
        },{})
    }
}
