/*
 * Counts ad loads per key in a private preferences file, along with each key's last load time.
 * recordAdLoad first calls resetExpiredCount, which zeroes the count once more than 24 hours have
 * passed since the stored time. It then adds one and stores the current time.
 */
package com.ixnevia.config

import android.content.Context
import android.content.SharedPreferences
import com.ixnevia.tiksave.TikSaveApplication

class AdSharePerferceUitl {
    companion object{
        var instance= AdSharePerferceUitl(TikSaveApplication.mInstance)
    }
    private val tag = AdSharePerferceUitl::class.java.simpleName
    private var context: Context
    private var prefs: SharedPreferences
    constructor(context: Context) {
        this.context = context
        prefs = context.getSharedPreferences("AD_COUNT_FILE_NAME", Context.MODE_PRIVATE)
    }

    /**
     * For key "banner" this gives "banner_count_in_24hs", and the method below gives
     * "banner_last_load_time".
     */
    fun getCountKey(key:String):String {
        return "${key}_count_in_24hs"
    }

    fun getTimeKey(key:String):String {
        return "${key}_last_load_time"
    }

    fun resetExpiredCount(countKey:String, timeKey:String) {
        var lastLoadTime = prefs.getString(timeKey, "")
        var count = prefs.getInt(countKey, 0)
        var lastLoadTimeNum = 0L
        // A missing time reads as "", which fails to parse, so it stays 0 and no reset happens.
        if (lastLoadTime !=null) {
            try {
                lastLoadTimeNum = lastLoadTime.toLong()
            } catch (excption:Exception) {
                // 解析失败 按0处理
            }
        }
        if (lastLoadTimeNum !=0L) {
            // E.g. a last load at 1000 ms and now at 86401001 ms differ by 86400001, so the count
            // becomes 0.
            if (System.currentTimeMillis()-lastLoadTimeNum > 86400000L) {
                // 重置计数 为过去24小时之前的计数  清空
                count =0
            }

        }
        val editor = prefs.edit()
        editor.putInt(countKey, count)
        editor.commit()
    }


    fun recordAdLoad(key:String) {
        val countKey = getCountKey(key)
        val timeKey = getTimeKey(key)

        // 1是否24小时之前的计数 如果是 计数全部清空
        resetExpiredCount(countKey, timeKey)

        //读取count
        var count = prefs.getInt(countKey, 0)
        var editor = prefs.edit()
        // 更新最后一次的时间 和count
        editor.putString(timeKey, "${System.currentTimeMillis()}")
        editor.putInt(countKey, count+1)
        editor.commit()
        // 数据类型
        // x_count_in_24hs   int类型  默认0
        // x_last_load_time  String类型 保存long时间戳  最后一次数据加载的时间
    }
}
