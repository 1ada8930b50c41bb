/*
 * Turns interactor requests into calls on the reward activity, which it reaches only through a
 * weak reference, so it never keeps a finished activity alive. Each method looks the activity up
 * again and does nothing if it has been collected. presentTitle is the only method that computes
 * anything: it chooses a string array by score and picks a random title from it.
 */
package com.alralia.alralia.modules.readingchatreward.presenter

import android.app.Activity
import com.alralia.alralia.R
import com.alralia.alralia.helpers.StringRandomizer
import com.alralia.alralia.modules.readingchatreward.activity.ReadingChatRewardActivityInput
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import java.lang.ref.WeakReference

class ReadingChatRewardPresenter(
    private val activity: WeakReference<ReadingChatRewardActivityInput>,
) : ReadingChatRewardPresenterInput {

    override fun presentTitle(quality: Int) {
        val activity = this.activity.get() ?: return
        // Scores of 80 and above draw from the success titles and lower scores draw from the
        // failure titles, so 80 counts as a success and 79 as a failure.
        val titles = (activity as Activity).resources.getStringArray(
            if (quality >= 80) R.array.episode_info_practice_success else R.array.episode_info_practice_failure,
        )
        // StringRandomizer picks one string from the chosen array, and that string is passed to
        // the activity.
        val title = StringRandomizer.getRandom(titles)
        activity.displayTitle(title)
    }

    override fun presentQuality(quality: Int) {
        activity.get()?.displayQuality(quality)
    }

    override fun closeActivity() {
        activity.get()?.closeActivity()
    }

    override fun presentTryAgain() {
        activity.get()?.displayTryAgain()
    }

    override fun stopProgressAudio() {
        activity.get()?.stopProgressAudio()
    }

    override fun presentProgressCompletedAudio() {
        activity.get()?.playProgressCompletedAudio()
    }

    override fun presentFiveStarRateModal() {
        activity.get()?.displayFiveStarRateModal()
    }

    override fun presentFeedbackScreen(
        rate: Int,
        itemId: Int,
        containerId: Int?,
        feedbackKind: FeedbackKind,
        reasons: Array<UserComplaintReason>,
    ) {
        activity.get()?.displayFeedbackScreen(rate, itemId, containerId, feedbackKind, reasons)
    }

    override fun presentGratitudeBanner() {
        activity.get()?.displayGratitudeBanner()
    }

    override fun presentContinueButton() {
        activity.get()?.displayContinueButton()
    }

    override fun presentRepeatWithGuidedSpeaking() {
        activity.get()?.displayRepeatWithGuidedSpeaking()
    }

    override fun presentGuidedSpeakingButtons() {
        activity.get()?.displayGuidedSpeakingButtons()
    }
}
