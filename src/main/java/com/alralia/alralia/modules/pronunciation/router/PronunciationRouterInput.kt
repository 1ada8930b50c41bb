/*
 * Declares the navigation actions the pronunciation screen can trigger: closing, the issue report
 * dialog, the pronunciation details screen and the favorites add screen. PronunciationRouter
 * implements each of them against a weakly held activity.
 */
package com.alralia.alralia.modules.pronunciation.router

import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement

import java.util.ArrayList

interface PronunciationRouterInput {
    fun close()
    fun openIssueReportModal(phraseId: Int)
    fun openPronunciationDetails(phraseText: String, phraseId: Int, phraseTranscription: String, pronunciationResults: List<Float>, sensitivity: Int, transcriptionElements: ArrayList<TranscriptionElement>)
    fun openFavoritesAdd(phraseId: Int, phraseText: String, translation: String, wordsAddedSource: FavoritesWordsAddedSource, packId: Int, episodeId: Int)
}
