/*
 * Routes the tips screen to its next destinations: it finishes the screen, shows the report dialog
 * over it, or starts the favorites-adding screen. It holds the tips activity only through a weak
 * reference, so every method first resolves that reference and silently does nothing once the
 * activity has been collected.
 */
package com.alralia.alralia.modules.tips.router

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.tips.activity.TipsActivity

import java.lang.ref.WeakReference

class TipsRouter(
    private val activity: WeakReference<TipsActivity>,
) : TipsRouterInput {

    override fun closeModule() {
        activity.get()?.finish()
    }

    override fun openIssueReportModal(tipId: Int, contentType: IssueReportSource) {
        // The report dialog is a FeedbackFragment of kind REPORT tied to this tip id and content
        // type.
        activity.get()?.let { activity ->
            val dialogFragment = FeedbackFragment.newInstance(
                dialogKind = FeedbackDialogKind.REPORT,
                contentType = contentType,
                contentId = tipId,
            )

            // The activity itself receives the dismiss callback, so it can react when the dialog
            // closes.
            dialogFragment.setOnDismissListener(activity)
            dialogFragment.show(activity.supportFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * The screen is started through the caller's launcher rather than startActivity, so its result
     * goes back to whoever registered that launcher.
     */
    override fun openFavoritesScreen(launcher: ActivityResultLauncher<Intent>, phraseId: Int, phraseText: String, phraseTranslation: String, wordsAddedSource: FavoritesWordsAddedSource, tipId: Int, episodeId: Int) {
        activity.get()?.let {
            val intent = Intent(it, FavoritesAddActivity::class.java)

            // The extra keys are plain string literals, so the receiving screen must read exactly
            // these names.
            intent.putExtra("PHRASE_ID_EXTRA", phraseId)
            intent.putExtra("PHRASE_TEXT_EXTRA", phraseText)
            intent.putExtra("PHRASE_TRANSLATION_EXTRA", phraseTranslation)
            intent.putExtra("WORDS_ADDED_SOURCE_EXTRA", wordsAddedSource)
            intent.putExtra("TIP_ID_EXTRA", tipId)
            intent.putExtra("EPISODE_ID_EXTRA", episodeId)

            launcher.launch(intent)
        }
    }
}
