/*
 * Builds the award screen by hand. The router and presenter hold the activity only through weak
 * references. The interactor gets the presenter, the application's analytics object and two values
 * read from the launching intent. This must run before anything calls into the interactor, because
 * the activity's interactor and router stay lateinit until configure hands them back.
 */
package com.alralia.alralia.modules.achievementaward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity.Companion.ACHIEVEMENT_ITEM_EXTRA
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity.Companion.IS_NEW_ACHIEVEMENT_EXTRA
import com.alralia.alralia.modules.achievementaward.interactor.AchievementAwardInteractor
import com.alralia.alralia.modules.achievementaward.presenter.AchievementAwardPresenter
import com.alralia.alralia.modules.achievementaward.router.AchievementAwardRouter
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import java.lang.ref.WeakReference

object AchievementAwardConfigurator {

    fun configure(activity: AchievementAwardActivity) {
        val router = AchievementAwardRouter(WeakReference(activity))
        val presenter = AchievementAwardPresenter(WeakReference(activity))

        val interactor = AchievementAwardInteractor(
            presenter,
            (activity.application as Application).mixpanelAnalytics,
            getAchievementItem(activity),
            getIsNewAchievement(activity)
        )

        activity.configure(interactor, router)
    }

    private fun getAchievementItem(activity: AchievementAwardActivity): AchievementItem? {
        // Null when the intent has no item under this key; the interactor gets that null as is.
        return activity.intent.getParcelableExtra(ACHIEVEMENT_ITEM_EXTRA)
    }

    private fun getIsNewAchievement(activity: AchievementAwardActivity): Boolean {
        // False when the extra is absent.
        return activity.intent.getBooleanExtra(IS_NEW_ACHIEVEMENT_EXTRA, false)
    }
}
