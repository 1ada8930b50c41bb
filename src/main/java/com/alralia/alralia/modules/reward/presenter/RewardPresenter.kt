/*
 * Turns reward results into display calls on the reward screen. It picks title and description
 * strings by a quality threshold of 80, turns episode counts into a percentage and scores into
 * star counts, and passes everything else through unchanged. The screen is held only through a
 * weak reference, so each method reads it first and does nothing once it is gone. Methods that
 * need resources cast the screen to Activity, so the object behind the reference must be both the
 * screen input and an Activity. No state is kept between calls.
 */
package com.alralia.alralia.modules.reward.presenter

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.alralia.alralia.R
import com.alralia.alralia.helpers.StringRandomizer
import com.alralia.alralia.modules.reward.activity.RewardActivityInput
import com.alralia.alralia.modules.reward.model.SmoothnessIntonationAudio

import java.lang.ref.WeakReference

import kotlin.math.ceil

/**
 * The reference may itself hold null, and every method treats that the same as a collected screen.
 */
class RewardPresenter(private val activity: WeakReference<RewardActivityInput?>) : RewardPresenterInput {

    /**
     * Quality 80 or above counts as success, and together with the Oscar flag this picks one of
     * four string arrays. For example, quality 79 in Oscar mode selects the Oscar failure titles,
     * and one entry is chosen at random.
     */
    override fun presentTitle(quality: Int, isOscarMode:Boolean) {
        val activity = activity.get() ?: return
        val titles = (activity as Activity).resources.getStringArray(when {
            quality >= 80 && isOscarMode -> R.array.episode_info_oscar_success
            quality >= 80 && !isOscarMode -> R.array.episode_info_practice_success
            quality < 80 && isOscarMode -> R.array.episode_info_oscar_failure
            else -> R.array.episode_info_practice_failure
        })
        activity.displayTitle(StringRandomizer.getRandom(titles))
    }

    /**
     * Builds a success or failure sentence around a highlighted phrase and colours that phrase. On
     * success it then updates progress and starts the positive animation at the given position. On
     * failure it ignores the position and the counts.
     */
    override fun presentDescription(quality: Int, episodesCount: Int, finishedEpisodesCount: Int, animationPositionX: Double, animationPositionY: Double) {
        val activity = activity.get() ?: return
        // On success the plural form is chosen by episodesCount, and the phrase is formatted with
        // the finished and total counts, for example 3 and 10.
        val highlightedText =
            if (quality >= 80) (activity as Activity).resources.getQuantityString(R.plurals.episode_reward_oscar_success_higlighted, episodesCount, finishedEpisodesCount, episodesCount)
            else (activity as Activity).resources.getString(R.string.episode_reward_oscar_failure_higlighted)
        val description =
            if (quality >= 80) activity.resources.getString(R.string.episode_reward_oscar_success_description, highlightedText)
            else activity.resources.getString(R.string.episode_reward_oscar_failure_description, highlightedText)

        // Highlight the emphasized part of the description in a different color
        val startIndex = description.indexOf(highlightedText)
        // The span starts at the first place the highlighted phrase occurs in the full description
        // and ends right after it.
        val endIndex = startIndex + highlightedText.length
        val spannableString = SpannableString(description)
        val highlightColor = ContextCompat.getColor(activity, R.color.interface_int01)
        // Exclusive at both ends, so text inserted later at either edge is not coloured.
        spannableString.setSpan(ForegroundColorSpan(highlightColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (quality >= 80) {
            // With zero episodes the success branch stops here: neither progress nor the positive
            // animation is shown, and the division below is never reached.
            if (episodesCount == 0) return
            // Integer division truncates, so 2 of 3 episodes gives 200 / 3 = 66 percent.
            activity.displayOscarProgress(100 * finishedEpisodesCount / episodesCount, withAnimation = true)
            activity.animatePositiveScript(spannableString, animationPositionX, animationPositionY)
        } else {
            activity.animateNegativeScript(spannableString)
        }

    }

    override fun presentModuleAsPracticeReward() {
        activity.get()?.displayModuleAsPracticeReward()
    }

    override fun presentOscarProgress(episodesCount: Int, finishedEpisodesCount: Int) {
        // Same percentage as the description path but shown without animation, and zero episodes
        // shows nothing.
        if (episodesCount == 0) return
        activity.get()?.displayOscarProgress(100 * finishedEpisodesCount / episodesCount, withAnimation = false)
    }

    override fun presentQuality(quality: Int, isOscarMode: Boolean) {
        activity.get()?.displayQuality(quality, isOscarMode)
    }

    override fun presentPronunciationScore(score: Int) {
        val activity = activity.get() ?: return
        activity.displayPronunciationScore(score)
    }

    override fun closeActivity() {
        activity.get()?.closeActivity()
    }

    override fun presentTryAgain() {
        activity.get()?.displayTryAgain()
    }

    override fun presentCongratulationVideo() {
        // The screen is cast to Activity only to reach its resources. The weak reference is read
        // again for each display call, so the video call is skipped if the screen disappears in
        // between.
        val activity = activity.get() as? Activity ?: return
        this.activity.get()?.displayTitle(activity.resources.getString(R.string.episode_reward_congratulation_title))
        this.activity.get()?.displayCongratulationVideo()
    }

    override fun presentSmoothnessIntonationScreen(smoothness: Int, intonation: Int) {
        // Each 25 points is one star, rounded up: 0 gives 0, 1 to 25 gives 1, 60 gives 3 and 100
        // gives 4.
        val smoothnessStars = ceil(smoothness / 25.0f).toInt()
        val intonationStars = ceil(intonation / 25.0f).toInt()
        activity.get()?.displaySmoothnessIntonationScreen(smoothnessStars, intonationStars)
    }

    override fun presentPronunciationScoreScreen() {
        activity.get()?.displayPronunciationScoreScreen()
    }

    /**
     * Only the constant decides which playing state the screen shows, and the resource id it
     * carries is not used here.
     */
    override fun presentPlayExampleAudio(audio: SmoothnessIntonationAudio) {
        when (audio) {
            SmoothnessIntonationAudio.CHOPPY -> activity.get()?.displayPlayingChoppyState()
            SmoothnessIntonationAudio.FLUENT -> activity.get()?.displayPlayingFluentState()
            SmoothnessIntonationAudio.MONOTONE -> activity.get()?.displayPlayingMonotoneState()
            SmoothnessIntonationAudio.EXPRESSIVE -> activity.get()?.displayPlayingExpressiveState()
        }
    }

    override fun presentStopExampleAudio() {
        activity.get()?.displayStopExampleAudio()
    }

    override fun presentUpdatedPronunciationScoreScreen() {
        activity.get()?.displayUpdatedPronunciationScoreScreen()
    }

    override fun presentNewPronunciationScore(newScore: Int) {
        activity.get()?.displayNewPronunciationScore(newScore)
    }

    override fun presentPronunciation(episodeId: Int) {
        activity.get()?.displayPronunciation(episodeId)
    }

    override fun stopProgressAudio() {
        activity.get()?.stopProgressAudio()
    }

    /**
     * Forwards the completion sound to the screen and, like every pass-through here, does nothing
     * once the screen is gone.
     */
    override fun presentProgressCompletedAudio() {
        activity.get()?.playProgressCompletedAudio()
    }


}
