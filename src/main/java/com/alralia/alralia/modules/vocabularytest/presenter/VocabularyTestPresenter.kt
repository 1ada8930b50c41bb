/*
 * Forwards each present call to the same-named display method on the screen, changing only the
 * verb and passing arguments through untouched. The screen is held through a WeakReference, so
 * once it has been collected get() yields null and the call does nothing. Nothing is queued or
 * retried, so updates sent while no screen is attached are lost.
 */
package com.alralia.alralia.modules.vocabularytest.presenter

import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivityInput
import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem
import java.lang.ref.WeakReference

/**
 * Because the reference is weak, this presenter never keeps the screen alive, and its owner must
 * keep the screen referenced elsewhere.
 */
class VocabularyTestPresenter(private val activity: WeakReference<VocabularyTestActivityInput>) :
    VocabularyTestPresenterInput
{
    // Pattern shared by every override: ?. skips the call when the reference is cleared, and ?:
    // Unit makes the expression Unit in both cases, matching the interface's return type.
    override fun presentLoaderState(visible: Boolean) = activity.get()?.displayLoaderState( visible = visible) ?: Unit

    override fun presentTotalWordsCount(totalCount: Int) = activity.get()?.displayTotalWordsCount(totalCount = totalCount) ?: Unit
    override fun presentWordsToLearn(wordsToLearn: List<WordsToLearnItem>) = activity.get()?.displayWordsToLearn(wordsToLearn = wordsToLearn) ?: Unit

    override fun presentWordItem(index: Int) = activity.get()?.displayWordItem(index = index) ?: Unit
    override fun presentWordSoundPlay(audio: String) = activity.get()?.displayWordSoundPlay(audio = audio) ?: Unit
    override fun presentWordSoundStop() = activity.get()?.displayWordSoundStop() ?: Unit

    override fun presentSummary(vocabSizeToday: Int, vocabSizeNext: Int, daysOffset: Int) = activity.get()?.displaySummary(vocabSizeToday = vocabSizeToday, vocabSizeNext = vocabSizeNext, daysOffset = daysOffset) ?: Unit

    override fun presentStartPracticeAfterResult(startPracticeAfter: Boolean) = activity.get()?.displayStartPracticeAfterResult(startPracticeAfter = startPracticeAfter) ?: Unit

    override fun presentTestCompletedActivityResult(testCompleted: Boolean) = activity.get()?.displayTestCompletedActivityResult(testCompleted = testCompleted) ?: Unit

    override fun presentButtonsEnabledState(enabled: Boolean) = activity.get()?.displayButtonsEnabledState(enabled = enabled) ?: Unit

    override fun presentPrepareScreen() = activity.get()?.displayPrepareScreen() ?: Unit

    // Closing is dropped silently too if the screen is already gone.
    override fun close() = activity.get()?.close() ?: Unit
}
