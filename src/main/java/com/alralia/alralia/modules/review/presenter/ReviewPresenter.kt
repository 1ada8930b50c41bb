/*
 * Turns interactor output into calls on the review screen, which it reaches through a weak
 * reference so the presenter does not keep the screen alive. Every method does nothing once the
 * screen is gone. Loading progress is sent with a percentage label and a stage description.
 * Recognized phrases are sent with their word ranges colored.
 */
package com.alralia.alralia.modules.review.presenter

import android.app.Activity
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.alralia.alralia.R
import com.alralia.alralia.modules.practice.services.SubtitlesService
import com.alralia.alralia.modules.review.activity.ReviewActivityInput
import com.alralia.alralia.networking.model.practice.WordIndex

import java.lang.ref.WeakReference

class ReviewPresenter(
    private val activity: WeakReference<ReviewActivityInput>
) : ReviewPresenterInput {
    override fun presentLoadingProgress(progress: Int) {
        activity.get()?.let {
            // Integer division by 1000 gives the whole percent: 42500 gives 42, shown as "42%".
            // The raw value is also passed on.
            val percentage = progress / 1000
            it.displayLoadingProgress(progress, "$percentage%", getProgressDescription(percentage))
        }
    }

    override fun presentVideo(src: String, isNative: Boolean) {
        activity.get()?.let { it.displayVideo(Uri.parse(src), isNative) }
    }

    override fun presentProgress(progress: Int) {
        activity.get()?.displayProgress(progress)
    }

    override fun play() {
        activity.get()?.play()
    }

    override fun pause() {
        activity.get()?.pause()
    }

    override fun seekTo(millis: Int) {
        activity.get()?.seekTo(millis)
    }

    override fun close() {
        activity.get()?.close()
    }

    override fun presentSettingMenu(
        active: Boolean,
        translation: Boolean,
        parentPhrases: Boolean,
        translationIsNeeded: Boolean
    ) {
        activity.get()?.displaySettingMenu(active, translation, parentPhrases, translationIsNeeded)
    }

    override fun presentSubtitles(subtitles: SubtitlesService.Subtitles?) {
        // Null subtitles stop here, so the screen only receives a non-null set.
        val safeSubtitles = subtitles ?: return
        activity.get()?.displaySubtitles(subtitles = safeSubtitles)
    }

    override fun presentRecognitionPhrase(text: String, indices: List<WordIndex>) {
        activity.get()?.let {
            val highlightedText = SpannableString(text)
            indices.forEach { wordIndex ->
                if (wordIndex.end > text.length) return@forEach
                highlightedText.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            it as Activity,
                            R.color.m_green
                        )
                    ), wordIndex.start, wordIndex.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            it.displayRecognitionPhrase(phrase = highlightedText)
        }
    }

    /**
     * Picks a stage label in 25-point bands: 10 gives label_0, 60 gives label_50, and 100 or more
     * gives label_100. Returns an empty string if the screen is gone.
     */
    private fun getProgressDescription(progress: Int): String {
        activity.get()?.let {
            val stringId = when {
                progress < 25 -> R.string.screen_practice_review_processing_label_0
                progress < 50 -> R.string.screen_practice_review_processing_label_25
                progress < 75 -> R.string.screen_practice_review_processing_label_50
                progress < 100 -> R.string.screen_practice_review_processing_label_75
                else -> R.string.screen_practice_review_processing_label_100
            }
            return (it as Activity).resources.getString(stringId)
        }
        return ""
    }
}
