package com.ixnevia.bean

import com.google.gson.annotations.SerializedName as JsonKey

data class TIkTokDownloadInfo2DataMusic(
    @field:JsonKey("id") val id : String = "",
    @field:JsonKey("title") val title : String = "",
    @field:JsonKey("play") val play : String = "",
    @field:JsonKey("cover") val cover : String = "",
    @field:JsonKey("author") val author : String = "",
    @field:JsonKey("original") val original : Boolean,
    @field:JsonKey("duration") val duration : Int,
    @field:JsonKey("album") val album : String = ""
)
