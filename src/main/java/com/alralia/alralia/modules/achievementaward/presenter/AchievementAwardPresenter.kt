/*
 * Forwards each presentation request unchanged to the matching display call on the award activity,
 * which it holds only through a weak reference. Once that activity has been collected, every call
 * does nothing, so the presenter never keeps a closed screen alive.
 */
package com.alralia.alralia.modules.achievementaward.presenter

import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivityInput
import com.alralia.alralia.modules.myprogress.model.AchievementKind

import java.lang.ref.WeakReference

class AchievementAwardPresenter(private val activity: WeakReference<AchievementAwardActivityInput>): AchievementAwardPresenterInput {
    /**
     * Only asks the activity to close. The activity decides what closing involves.
     */
    override fun close() {
        activity.get()?.close()
    }

    override fun presentTitle(isNewAchievement: Boolean) {
        activity.get()?.displayTitle(isNewAchievement)
    }

    override fun presentLogo(image: String) {
        activity.get()?.displayLogo(image)
    }

    /**
     * This overload carries an Int resource id instead of an image string.
     */
    override fun presentLogo(resId: Int) {
        activity.get()?.displayLogo(resId)
    }

    override fun presentKind(kind: AchievementKind) {
        activity.get()?.displayKind(kind)
    }

    override fun presentLevel(level: Int) {
        activity.get()?.displayLevel(level)
    }

    override fun presentCourseLogo(image: String) {
        activity.get()?.displayCourseLogo(image)
    }

    override fun presentResult(kind: AchievementKind, totalAmount: Int) {
        activity.get()?.displayResult(kind, totalAmount)
    }

    override fun presentResult(resId: Int) {
        activity.get()?.displayResult(resId)
    }

    /**
     * Passes the image string through. The activity decides how sharing happens.
     */
    override fun shareAchievement(shareImage: String) {
        activity.get()?.shareAchievement(shareImage)
    }
}
