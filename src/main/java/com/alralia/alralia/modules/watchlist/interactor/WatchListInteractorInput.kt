/*
 * Interactor calls for the watch list: close, reload on resume, open a tapped video.
 */
package com.alralia.alralia.modules.watchlist.interactor

import com.alralia.alralia.modules.watch.model.WatchPackItemVideo

interface WatchListInteractorInput {
    fun close()
    fun onResume()
    fun requestTipsActivity(watchPackItemVideo: WatchPackItemVideo)
}
