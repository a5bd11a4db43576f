/*
 * Stores one downloadable post as a Room row, with one row for each post and format. The companion
 * fills a row from a TIkTokDownloadInfo2 response. It leaves download_type at DOWNLOAD_DEFAULT and
 * sets no save path or save time, so callers set those through the camelCase properties.
 * getUrlByType then picks which link to fetch.
 */
package com.ixnevia.db

import androidx.room.Entity
import com.ixnevia.bean.TIkTokDownloadInfo2

/**
 * The key pairs share_url with download_type, so the same post saved as MP3 and as a video makes
 * two rows, and only a repeated pair collides.
 */
@Entity(primaryKeys = ["share_url","download_type"])
data class DownloadItemBean(
        var share_url: String = "",
        var create_time: Long = 0L,
        var author_nickname: String = "",
        var author_desc: String = "",
        var author_avatar: String = "",
        var video_link_wm: String = "",
        var hd_video_link: String?,
        var video_link_nwm: String = "",
        var cover: String = "",
        var music_url: String = "",
        var music_cover: String = "",
        var music_title: String = "",
        var music_duration: Int,
        var download_type: Int = DOWNLOAD_DEFAULT,
        var local_save_path: String = "",
        var save_time: Long = 0L

) {
    companion object {
        var DOWNLOAD_DEFAULT = -1
        val DOWNLOAD_NW = 0  //nomark video
        val DOWNLOAD_WM = 1
        val DOWNLOAD_MP3 = 2
        val DOWNLOAD_HD_VIDEO = 3

        /**
         * Arguments are positional, so their order must match the constructor. The post title
         * lands in author_desc, and a null title, cover or hdplay becomes an empty string.
         */
        fun covertFromTiktokDownloadInfo2(share_url: String, tiktokDownloadInfo: TIkTokDownloadInfo2): DownloadItemBean {
            return DownloadItemBean(
                    share_url,
                    tiktokDownloadInfo.data.create_time.toLong() ,
                    tiktokDownloadInfo.data.author.nickname,
                    tiktokDownloadInfo.data.title ?: "",
                    tiktokDownloadInfo.data.author.avatar,
                    tiktokDownloadInfo.data.wmplay,
                    if (tiktokDownloadInfo.data.hdplay == null) "" else tiktokDownloadInfo.data.hdplay,
                    tiktokDownloadInfo.data.play,
                    tiktokDownloadInfo.data.cover ?: "",
                    tiktokDownloadInfo.data.music,
                    tiktokDownloadInfo.data.music_info.cover,
                    tiktokDownloadInfo.data.music_info.title,
                    tiktokDownloadInfo.data.music_info.duration,
            )
        }
    }

    // camelCase names the UI reads; the snake_case properties are the database columns
    val shareUrl get() = share_url
    val authorNickname get() = author_nickname
    val authorDesc get() = author_desc
    /**
     * Delegating to the column property means writes here change the stored download_type.
     */
    var downloadType by ::download_type
    var localSavePath by ::local_save_path
    var saveTime by ::save_time

    /**
     * A blank HD link falls back to the no-watermark link, so DOWNLOAD_HD_VIDEO with hd_video_link
     * " " returns video_link_nwm. Any other type, including DOWNLOAD_DEFAULT of -1, yields an
     * empty string.
     */
    fun getUrlByType(download_type: Int = DOWNLOAD_NW): String {
        if (download_type == DOWNLOAD_NW) {
            return this.video_link_nwm
        } else if (download_type == DOWNLOAD_WM) {
            return this.video_link_wm
        } else if (download_type == DOWNLOAD_MP3) {
            return this.music_url
        } else if (download_type == DOWNLOAD_HD_VIDEO) {
            if (this.hd_video_link.isNullOrBlank()) {
                return video_link_nwm
            } else {
                return this.hd_video_link!!
            }
        }
        return ""
    }

    /**
     * Returns true only when all four links are empty, and covers and text fields are ignored. A
     * whitespace-only hd_video_link counts as present here, though getUrlByType treats it as
     * blank.
     */
    fun isEmpty(): Boolean {
        return this.video_link_wm.isEmpty() && this.video_link_nwm.isEmpty() && this.music_url.isEmpty() && this.hd_video_link.isNullOrEmpty()
    }
}
