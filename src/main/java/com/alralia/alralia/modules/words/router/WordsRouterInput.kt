/*
 * Declares the navigation the words screen can ask for, keeping the decision of where to go apart
 * from how it is carried out. Methods that take an ActivityResultLauncher need the caller to have
 * registered it beforehand, because the result is delivered to that launcher's callback rather
 * than returned here. The other methods open their target without reporting back.
 */
package com.alralia.alralia.modules.words.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface WordsRouterInput {
    fun openProfile()
    fun openAchievement(achievement: AchievementItem, isNew: Boolean)
    fun openStreakDayCompleted(streakProgress: StreakProgress)
    fun openFavoritesList()
    fun openPaywall()
    fun openDifficultySelector(launcher: ActivityResultLauncher<Intent>, items: List<WordsDifficultyItem>)
    fun openWordsList(
        practiceKind: WordsPracticeKind,
        packId: Int,
        packTitle: String,
        packCover: String,
        difficulty: String,
        wordsCount: Int
    )
    fun openWordsToLearn(launcher: ActivityResultLauncher<Intent>, useWordFromWidget: Boolean)
    fun openWordsPractice(
        launcher: ActivityResultLauncher<Intent>,
        practiceKind: WordsPracticeKind,
        selectedWords: List<Int>,
        difficulty: String,
        wordsCount: Int
    )
    fun openFiveStarRateModal()
    fun openFirstWordsFeedbackModal()
    /**
     * startPracticeAfter and deletePrevious are independent flags that are passed to the
     * vocabulary test screen as is.
     */
    fun openVocabularyTest(launcher: ActivityResultLauncher<Intent>, startPracticeAfter: Boolean, deletePrevious: Boolean)
    fun openDailyWordsWidgetModal()
}
