package com.ixnevia.network

import com.ixnevia.bean.TIkTokDownloadInfo2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** The TikTok link-resolving web API: `url` is the share link, `hd=1` asks for the HD link. */
interface TikSaverService2 {
    /**
     * This call sends no hd value, so the answer carries no HD link, and HD falls back to the
     * ordinary video.
     */
    @GET("api/")
    suspend fun getVideoInfo(@Query("url") url: String): TIkTokDownloadInfo2

    @GET("api/")
    suspend fun getVideoInfoByType(@Query("url") url: String, @Query("hd") hd: String): TIkTokDownloadInfo2

    companion object {
        /** The resolver's base URL: the system property `tiksave.api`, else the public service. */
        val api: TikSaverService2 by lazy {
            // Built once, on first access. tiksave.api has to be set before then, and later
            // changes to it are ignored. Retrofit requires the base URL to end in a slash.
            Retrofit.Builder()
                .baseUrl(System.getProperty("tiksave.api", "https://www.tikwm.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TikSaverService2::class.java)
        }
    }
}
