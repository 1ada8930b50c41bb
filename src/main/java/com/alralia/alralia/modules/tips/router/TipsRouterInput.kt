/*
 * Declares the navigation actions the tips module may request: closing, opening the issue report
 * dialog, and starting the favorites screen through a result launcher.
 */
package com.alralia.alralia.modules.tips.router

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.model.IssueReportSource

interface TipsRouterInput {

    fun closeModule()

    fun openIssueReportModal(tipId: Int, contentType: IssueReportSource)

    fun openFavoritesScreen(launcher: ActivityResultLauncher<Intent>, phraseId: Int, phraseText: String, phraseTranslation: String, wordsAddedSource: FavoritesWordsAddedSource, tipId: Int, episodeId: Int)
}
