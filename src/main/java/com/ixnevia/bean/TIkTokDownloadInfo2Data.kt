/*
 * Maps one data object from JSON: string ids, region, title and media URLs, the nested music_info
 * and author objects, and Long values for the play, digg and comment counts and create_time, each
 * bound by @SerializedName to its JSON key.
 */
package com.ixnevia.bean

import com.google.gson.annotations.SerializedName

/**
 * Only the String parameters have defaults, so unlike the author class Kotlin generates no no-arg
 * constructor here.
 */
data class TIkTokDownloadInfo2Data(
    @SerializedName("aweme_id")
    val aweme_id: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("region")
    val region: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("cover")
    val cover: String = "",
    @SerializedName("play")
    val play: String = "",
    @SerializedName("wmplay")
    val wmplay: String = "",
    @SerializedName("hdplay")
    val hdplay: String = "",
    @SerializedName("music")
    val music: String = "",
    @SerializedName("music_info")
    val music_info: TIkTokDownloadInfo2DataMusic,
    @SerializedName("play_count")
    val play_count: Long,
    @SerializedName("digg_count")
    val digg_count: Long,
    @SerializedName("comment_count")
    val comment_count: Long,
    @SerializedName("create_time")
    val create_time: Long,
    @SerializedName("author")
    val author: TIkTokDownloadInfo2DataAuthor
)
