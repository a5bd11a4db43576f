package com.ixnevia.bean

import com.google.gson.annotations.SerializedName as FieldName

data class TIkTokDownloadInfo2Data(
    @FieldName("aweme_id")
    val aweme_id: String = "",
    @FieldName("id")
    val id: String = "",
    @FieldName("region")
    val region: String = "",
    @FieldName("title")
    val title: String = "",
    @FieldName("cover")
    val cover: String = "",
    @FieldName("play")
    val play: String = "",
    @FieldName("wmplay")
    val wmplay: String = "",
    @FieldName("hdplay")
    val hdplay: String = "",
    @FieldName("music")
    val music: String = "",
    @FieldName("music_info")
    val music_info: TIkTokDownloadInfo2DataMusic,
    @FieldName("play_count")
    val play_count: Long,
    @FieldName("digg_count")
    val digg_count: Long,
    @FieldName("comment_count")
    val comment_count: Long,
    @FieldName("create_time")
    val create_time: Long,
    @FieldName("author")
    val author: TIkTokDownloadInfo2DataAuthor
)
