/*
 * Decides what the award screen shows and what sharing and closing do, and passes the data on to
 * the presenter. When the item is null, initialize and share return at once. LOSCAR_AWARDS items
 * take their own path, with a fixed gold logo, the course image and a fixed result text. Every
 * other kind shows its big image, kind, level and amount.
 */
package com.alralia.alralia.modules.achievementaward.interactor

import com.alralia.alralia.R
import com.alralia.alralia.modules.achievementaward.presenter.AchievementAwardPresenterInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

class AchievementAwardInteractor(
    private val presenter: AchievementAwardPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val achievementItem: AchievementItem?,
    private val isNewAchievement: Boolean
) : AchievementAwardInteractorInput {

    /**
     * The title is presented first and in both branches. Only the LOSCAR_AWARDS branch presents a
     * course logo, and only the other branch presents a kind and a level.
     */
    override fun initialize() {
        if (achievementItem == null) return

        presenter.presentTitle(isNewAchievement)

        if (achievementItem.kind == AchievementKind.LOSCAR_AWARDS) {
            presenter.presentLogo(R.drawable.loscar_gold)
            presenter.presentCourseLogo(achievementItem.image)
            presenter.presentResult(R.string.screen_episodes_modal_episode_oscar_progress_description_completed)
        } else {
            presenter.presentLogo(achievementItem.bigImage)
            presenter.presentKind(achievementItem.kind)
            presenter.presentLevel(achievementItem.level)
            presenter.presentResult(achievementItem.kind, achievementItem.totalAmount)
        }
    }

    /**
     * The share image goes to the presenter first, and then one analytics event is sent. For
     * LOSCAR_AWARDS the event is keyed by course id as a string, and for other kinds by the kind
     * itself.
     */
    override fun share() {
        if (achievementItem == null) return

        presenter.shareAchievement(achievementItem.shareImage)

        if (achievementItem.kind == AchievementKind.LOSCAR_AWARDS) {
            mixpanelAnalytics.ACHIEVEMENTS_SHARE_LOSCAR(achievementItem.courseId.toString())
        } else {
            mixpanelAnalytics.ACHIEVEMENTS_SHARE_ACHIEVEMENT(achievementItem.kind)
        }
    }

    /**
     * Unlike the other methods, close does not check the item, so it works even when the item is
     * null.
     */
    override fun close() {
        presenter.close()
    }
}
