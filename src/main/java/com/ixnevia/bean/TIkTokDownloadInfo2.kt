package com.ixnevia.bean

import json.FieldName

data class TIkTokDownloadInfo2(
    @FieldName("code")
    val code: Int,
    @FieldName("msg")
    val msg: String = "",
    @FieldName("data")
    val data: TIkTokDownloadInfo2Data
)
