/*
 * parseItemType yields only NORMAL or GIFTS; the YouTube constructor sets YOUTUBE.
 */
package com.alralia.alralia.modules.watch.model

enum class WatchPackItemType() {
    NORMAL,
    GIFTS,
    YOUTUBE
}
