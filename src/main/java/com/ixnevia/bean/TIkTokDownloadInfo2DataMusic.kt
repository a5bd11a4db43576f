/*
 * Holds one music entry read from JSON, with each property bound by Gson to the key in its
 * SerializedName annotation.
 */
package com.ixnevia.bean

import com.google.gson.annotations.SerializedName

/**
 * Direct Kotlin callers must pass original and duration, which have no defaults.
 */
data class TIkTokDownloadInfo2DataMusic(
    @field:SerializedName("id") val id : String = "",
    @field:SerializedName("title") val title : String = "",
    @field:SerializedName("play") val play : String = "",
    @field:SerializedName("cover") val cover : String = "",
    @field:SerializedName("author") val author : String = "",
    @field:SerializedName("original") val original : Boolean,
    @field:SerializedName("duration") val duration : Int,
    @field:SerializedName("album") val album : String = ""
)
