/*
 * Wires the share-image screen. It builds a router and a presenter over weak references to the
 * activity, builds the interactor from the presenter and two intent extras, then hands the
 * interactor and router to activity.configure before anything reads those lateinit fields.
 */
package com.alralia.alralia.modules.shareimage

import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import com.alralia.alralia.modules.shareimage.interactor.ShareImageInteractor
import com.alralia.alralia.modules.shareimage.presenter.ShareImagePresenter
import com.alralia.alralia.modules.shareimage.router.ShareImageRouter

import java.lang.ref.WeakReference

object ShareImageConfigurator {

    fun configure(activity: ShareImageActivity) {
        val router = ShareImageRouter(WeakReference(activity))
        val presenter = ShareImagePresenter(WeakReference(activity))
        val interactor = ShareImageInteractor(
            presenter = presenter,
            imageUrl = getImageUrl(activity),
            streakCount = getStreakCount(activity)
        )
        activity.configure(interactor, router)
    }

    /**
     * A missing extra becomes an empty string instead of null. The streak count is also kept as a
     * string.
     */
    private fun getImageUrl(activity: ShareImageActivity): String {
        val intent = activity.intent
        return intent.getStringExtra(ShareImageActivity.IMAGE_URL_EXTRA) ?: ""
    }

    private fun getStreakCount(activity: ShareImageActivity): String {
        val intent = activity.intent
        return intent.getStringExtra(ShareImageActivity.STREAK_COUNT_EXTRA) ?: ""
    }
}
