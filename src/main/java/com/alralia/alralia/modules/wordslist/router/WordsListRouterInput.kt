/*
 * Declares the navigation actions the words list logic can request, from showing prompts to
 * launching practice and leaving the screen. The caller passes the result launcher into the
 * practice launch, so it owns the registration and receives the outcome.
 */
package com.alralia.alralia.modules.wordslist.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind

interface WordsListRouterInput {
    fun openSortModal(sortOptions: List<SortKindItem>)
    fun openWordsPractice(launcher: ActivityResultLauncher<Intent>, practiceKind: WordsPracticeKind, packId: Int, difficulty: String, wordsCount: Int)
    fun openFiveStarRateModal()
    fun openFirstWordsFeedbackModal(packId: Int)
    fun openDailyWordsWidgetModal()
    fun close()

}
