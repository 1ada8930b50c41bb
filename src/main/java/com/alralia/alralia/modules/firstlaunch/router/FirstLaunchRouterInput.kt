package com.alralia.alralia.modules.firstlaunch.router

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.networking.model.tips.TipData

/**
 * Navigation out of first launch. Tips and the vocabulary test report back through the caller's
 * launcher; estimated results replace the current screen.
 */
interface FirstLaunchRouterInput {

    // Shows the tips screen with the given list of tips
    fun openTips(launcher: ActivityResultLauncher<Intent>, tips: List<TipData>)

    // Shows the vocabulary test without automatically starting the practice
    fun openVocabularyTest(launcher: ActivityResultLauncher<Intent>)

    // Shows the estimated results screen
    fun openEstimatedResults(
        practiceGoal: PracticeGoal,
        engagementRate: Float,
        ageTitle: String?,
        howId: Int?,
        userLevel: String
    )
}
