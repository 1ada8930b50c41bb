/*
 * Holds one watch pack item with its videos and progress counts, and turns raw type and
 * cover-shape strings into enums.
 */
package com.alralia.alralia.modules.watch.model

import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

data class WatchPackItem(
    val id: Int,
    val name: String,
    val coverShape: WatchPackItemCoverShape,
    val isWholeCollection: Boolean,
    val videos: List<WatchPackItemVideo>,
    val completedCount: Int,
    val totalCount: Int,
    val type: WatchPackItemType,
    val youtubeVideo: YoutubeVideo? = null
) {
    companion object {
        private const val ITEM_TYPE_GIFTS = "GIFTS"
        private const val ITEM_COVER_SHAPE_SQUARED = "SQUARED"

        fun parseItemType(itemType: String): WatchPackItemType {
            // Exact, case-sensitive match: only "GIFTS" gives GIFTS, and any other string, such as
            // "gifts", falls back to NORMAL. This method never returns YOUTUBE.
            return if(itemType == ITEM_TYPE_GIFTS) WatchPackItemType.GIFTS else WatchPackItemType.NORMAL
        }

        fun parseItemCoverShape(itemCoverShape: String): WatchPackItemCoverShape {
            // Only the exact string "SQUARED" maps to SQUARE; every other string becomes ROUND.
            return if(itemCoverShape == ITEM_COVER_SHAPE_SQUARED) WatchPackItemCoverShape.SQUARE else WatchPackItemCoverShape.ROUND
        }
    }

    /**
     * Wraps one YouTube video as a whole-collection item with an empty video list, using the count
     * as totalCount.
     */
    constructor(youtubeVideo: YoutubeVideo, youtubeVideosCount: Int) : this(
        id = 0,
        name = "",
        coverShape = WatchPackItemCoverShape.ROUND,
        isWholeCollection = true,
        videos = listOf(),
        completedCount = 0,
        totalCount = youtubeVideosCount,
        type = WatchPackItemType.YOUTUBE,
        youtubeVideo = youtubeVideo
    )
}
