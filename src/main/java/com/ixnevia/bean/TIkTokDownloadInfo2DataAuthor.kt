/*
 * Maps the nested author object to four String fields; all default to empty, so Kotlin generates a
 * no-arg constructor.
 */
package com.ixnevia.bean

import com.google.gson.annotations.SerializedName

data class TIkTokDownloadInfo2DataAuthor(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("unique_id")
    val unique_id: String = "",
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("avatar")
    val avatar: String = ""
)
