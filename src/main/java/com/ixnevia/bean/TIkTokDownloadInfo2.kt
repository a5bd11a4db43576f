/*
 * Maps a JSON response envelope: status code, message and one nested data object.
 */
package com.ixnevia.bean

import com.google.gson.annotations.SerializedName

data class TIkTokDownloadInfo2(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("data")
    val data: TIkTokDownloadInfo2Data
)
