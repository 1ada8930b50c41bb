/*
 * Turns navigation requests from the pronunciation screen into Android actions on its activity. It
 * can finish the activity, show the feedback dialog as a report on a phrase, or start the details
 * or favorites screen with its data packed into Intent extras. The activity is held only through a
 * WeakReference, so every method first resolves it and does nothing once it has been collected.
 * The extra keys written for the details screen are the ones PronunciationDetailsConfigurator
 * reads back.
 */
package com.alralia.alralia.modules.pronunciation.router

import android.content.Intent

import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.pronunciation.activity.PronunciationActivity
import com.alralia.alralia.modules.pronunciationdetails.activity.PronunciationDetailsActivity
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement

import java.lang.ref.WeakReference
import java.util.ArrayList

class PronunciationRouter(private val activity: WeakReference<PronunciationActivity>) : PronunciationRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openIssueReportModal(phraseId: Int) {
        val act = activity.get()
        if (act != null) {
            // Opens the feedback dialog in REPORT mode for the PHRASES source with this phraseId,
            // leaving the three middle arguments null. The tag names the dialog in the fragment
            // manager.
            val fragment = FeedbackFragment.newInstance(FeedbackDialogKind.REPORT, null, null, null,
                IssueReportSource.PHRASES, phraseId)
            fragment.show(act.supportFragmentManager, "FeedbackFragment")
        }
    }

    override fun openPronunciationDetails(phraseText: String, phraseId: Int, phraseTranscription: String, pronunciationResults: List<Float>, sensitivity: Int, transcriptionElements: ArrayList<TranscriptionElement>) {
        val act = activity.get()
        if (act != null) {
            val intent = Intent(act, PronunciationDetailsActivity::class.java)
            intent.putExtra("PHRASE_TEXT_EXTRA", phraseText)
            intent.putExtra("PHRASE_ID_EXTRA", phraseId)
            intent.putExtra("TRANSCRIPTION_EXTRA", phraseTranscription)
            // Converted to a FloatArray because an Intent has no extra for a List<Float>. The
            // details configurator reads it back with getFloatArrayExtra, so [0.5, 0.9] arrives as
            // the same two values.
            intent.putExtra("PRONUNCIATION_RESULTS_EXTRA", pronunciationResults.toFloatArray())
            intent.putExtra("SENSITIVITY_EXTRA", sensitivity)
            intent.putParcelableArrayListExtra("TRANSCRIPTION_ELEMENTS_EXTRA", transcriptionElements)
            act.startActivity(intent)
        }
    }

    override fun openFavoritesAdd(
        phraseId: Int,
        phraseText: String,
        translation: String,
        wordsAddedSource: FavoritesWordsAddedSource,
        packId: Int,
        episodeId: Int,
    ) {
        activity.get()?.let { act ->
            val intent = Intent(act, FavoritesAddActivity::class.java)
            // These are the same key names as the details intent uses, but they travel in a
            // separate intent addressed to FavoritesAddActivity.
            intent.putExtra("PHRASE_ID_EXTRA", phraseId)
            intent.putExtra("PHRASE_TEXT_EXTRA", phraseText)
            intent.putExtra("PHRASE_TRANSLATION_EXTRA", translation)
            intent.putExtra("WORDS_ADDED_SOURCE_EXTRA", wordsAddedSource)
            intent.putExtra("PACK_ID_EXTRA", packId)
            intent.putExtra("EPISODE_ID_EXTRA", episodeId)
            act.startActivity(intent)
        }
    }
}
