/*
 * Declares the three navigation actions the reward screen uses, all implemented by RewardRouter.
 */
package com.alralia.alralia.modules.reward.router

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

interface RewardRouterInput {
    fun openPronunciation(launcher: ActivityResultLauncher<Intent>, episodeId: Int)
    fun close()
    fun closeAndTryAgain()
}
