package com.ixnevia.bean

import com.google.gson.annotations.SerializedName as FieldName

data class TIkTokDownloadInfo2(
    @FieldName("code")
    val code: Int,
    @FieldName("msg")
    val msg: String = "",
    @FieldName("data")
    val data: TIkTokDownloadInfo2Data
)
