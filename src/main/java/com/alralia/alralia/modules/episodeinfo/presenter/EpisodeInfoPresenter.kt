/*
 * Turns an episode's progress data into the ordered list of step buttons for the episode screen,
 * and passes every other request straight on to that screen. Each method reaches the screen
 * through a weak reference and does nothing once that reference has been cleared, so the presenter
 * never keeps the screen alive. In presentButtons the training result gates the later steps. The
 * list is finished and each button is linked to its neighbours before the list is handed over.
 */
package com.alralia.alralia.modules.episodeinfo.presenter

import com.alralia.alralia.modules.episodeinfo.activity.EpisodeInfoActivityInput
import com.alralia.alralia.modules.episodeinfo.model.EpisodeInfoItem
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class EpisodeInfoPresenter(
    private val activity: WeakReference<EpisodeInfoActivityInput>,
) : EpisodeInfoPresenterInput {

    /**
     * The order is training, pronunciation, tips (only when the episode has tips), action, then
     * recording (only when segment progress exists). When progress is null every quality check
     * fails, so training is active and pronunciation, tips and action are disabled.
     */
    override fun presentButtons(episode: EpisodeInfoData) {
        val buttons = mutableListOf<EpisodeInfoItem>()
        // Training counts as done for any non-null value other than 0f. Its percent is truncated,
        // so 87.9 becomes 87.
        val trainingButton = EpisodeInfoItem(
            type = EpisodeInfoItem.ButtonType.training,
            state = if (episode.progress?.trainingQuality != null && episode.progress?.trainingQuality != 0f) {
                EpisodeInfoItem.ButtonState.completed
            } else {
                EpisodeInfoItem.ButtonState.active
            },
            percent = episode.progress?.trainingQuality?.toInt(),
        )

        buttons.add(trainingButton)

        val pronunciationButton = EpisodeInfoItem(
            type = EpisodeInfoItem.ButtonType.pronunciation,
            state = if (episode.progress?.trainingQuality != null && episode.progress?.trainingQuality != 0f) {
                // Pronunciation is completed only when its quality is above 0. Its percent is
                // rounded, unlike the truncated training percent.
                if (episode.progress?.pronunciationQuality?.let { it > 0 } == true) {
                    EpisodeInfoItem.ButtonState.completed
                } else {
                    EpisodeInfoItem.ButtonState.enabled
                }
            } else {
                EpisodeInfoItem.ButtonState.disabled
            },
            percent = episode.progress?.pronunciationQuality?.roundToInt(),
        )

        buttons.add(pronunciationButton)

        val tipsCount = episode.tipsCount

        if (tipsCount > 0) {
            // Tips are completed once tipsPassed, taken as 0 when missing, reaches tipsCount: 3 of
            // 3 is completed, while 2 of 3 stays active. The last two arguments carry the total
            // and passed counts.
            val tipsButton = EpisodeInfoItem(
                EpisodeInfoItem.ButtonType.tips,
                if ((episode.progress?.trainingQuality != null) && (episode.progress?.trainingQuality != 0f)) {
                    if ((episode.progress?.tipsPassed ?: 0) >= episode.tipsCount) {
                        EpisodeInfoItem.ButtonState.completed
                    } else {
                        EpisodeInfoItem.ButtonState.active
                    }
                } else {
                    EpisodeInfoItem.ButtonState.disabled
                },
                null,
                episode.tipsCount,
                episode.progress?.tipsPassed ?: 0,
            )

            buttons.add(tipsButton)
        }

        buttons.add(
            EpisodeInfoItem(
                type = EpisodeInfoItem.ButtonType.action,
                state = when {
                    (episode.progress?.oscarQuality ?: -1f) > 0f -> {
                        // The state field is mutable. A positive oscarQuality raises a
                        // pronunciation button that is still only enabled to active. This runs
                        // before the neighbour linking, so the neighbours see the raised state.
                        if (pronunciationButton.state == EpisodeInfoItem.ButtonState.enabled) {
                            pronunciationButton.state = EpisodeInfoItem.ButtonState.active
                        }

                        EpisodeInfoItem.ButtonState.completed
                    }

                    (episode.progress?.tipsPassed ?: -1) > 0 -> {
                        EpisodeInfoItem.ButtonState.active
                    }

                    else -> {
                        // When no earlier branch matches, the action step opens only for episodes
                        // without tips whose training quality is above 0. A missing or negative
                        // quality keeps it disabled.
                        if (episode.tipsCount == 0) {
                            if ((episode.progress?.trainingQuality ?: -1f) > 0f) {
                                EpisodeInfoItem.ButtonState.active
                            } else {
                                EpisodeInfoItem.ButtonState.disabled
                            }
                        } else {
                            EpisodeInfoItem.ButtonState.disabled
                        }
                    }
                },
                percent = episode.progress?.oscarQuality?.toInt(),
            ),
        )

        if (!episode.progress?.segmentsProgress.isNullOrEmpty()) {
            buttons.add(
                EpisodeInfoItem(
                    type = EpisodeInfoItem.ButtonType.recording,
                    state = EpisodeInfoItem.ButtonState.enabled,
                )
            )
        }

        // Each item records the states of the items before and after it. The first item gets no
        // previous state and the last gets no next state. This loop must stay after every state
        // change above.
        buttons.forEachIndexed { index, infoItem ->
            if (index > 0) {
                infoItem.prevItemState = buttons[index - 1].state
            }

            if (index < buttons.size - 1) {
                infoItem.nextItemState = buttons[index + 1].state
            }
        }

        // Nothing is shown if the screen has already been released.
        activity.get()?.displayButtons(episode.name, buttons)
    }

    override fun presentPractice(episodeId: Int, source: Source) {
        activity.get()?.displayPractice(episodeId, source)
    }

    override fun presentTips(episodeId: Int) {
        activity.get()?.displayTips(episodeId)
    }

    override fun presentOscar(episodeId: Int) {
        activity.get()?.displayOscar(episodeId)
    }

    override fun presentLoader() {
        activity.get()?.displayLoader()
    }

    override fun presentReview(episode: EpisodeInfoData) {
        activity.get()?.displayReview(episode)
    }

    override fun presentPronunciation(episodeId: Int) {
        activity.get()?.displayPronunciation(episodeId)
    }

    override fun presentAchievement(item: AchievementItem) {
        activity.get()?.displayAchievement(item)
    }

    override fun presentFeedbackModal(dialogKind: FeedbackDialogKind, episodeId: Int, courseId: Int) {
        activity.get()?.displayFeedbackModal(dialogKind, episodeId, courseId)
    }

    override fun closeActivity() {
        activity.get()?.closeActivity()
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.displayStreakDayCompleted(streakProgress)
    }
}
