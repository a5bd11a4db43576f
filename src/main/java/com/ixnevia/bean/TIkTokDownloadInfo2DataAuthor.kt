package com.ixnevia.bean

import com.google.gson.annotations.SerializedName as FieldName

data class TIkTokDownloadInfo2DataAuthor(
    @FieldName("id")
    val id: String = "",
    @FieldName("unique_id")
    val unique_id: String = "",
    @FieldName("nickname")
    val nickname: String = "",
    @FieldName("avatar")
    val avatar: String = ""
)
