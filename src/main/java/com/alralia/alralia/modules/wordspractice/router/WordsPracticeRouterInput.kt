/*
 * The navigation operations of the words practice module, implemented by WordsPracticeRouter.
 * openRewardScreen takes the caller's result launcher so that the reward result comes back to the
 * caller.
 */
package com.alralia.alralia.modules.wordspractice.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

interface WordsPracticeRouterInput {
    fun close()
    fun openIssueReportModal(contentId: Int, extendedType: String, extendedContent: String)
    fun openRewardScreen(launcher: ActivityResultLauncher<Intent>, words: List<Int>, correctAmount: Int, exercisesAmount: Int, wordsLearnedBeforePractice: Int, wordsInProgressBeforePractice: Int)
    fun openCantSpeakHint()
}
