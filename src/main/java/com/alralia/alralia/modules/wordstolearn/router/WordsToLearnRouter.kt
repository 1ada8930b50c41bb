/*
 * Navigation for the words-to-learn screen. Through a weak reference to the activity, it finishes
 * that activity or shows a feedback dialog in report mode for a single word. If the activity has
 * already been collected, both actions do nothing.
 */
package com.alralia.alralia.modules.wordstolearn.router

import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivity

import java.lang.ref.WeakReference

class WordsToLearnRouter(
    private val activity: WeakReference<WordsToLearnActivity>
) : WordsToLearnRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openIssueReportModal(wordId: Int) {
        // The fragment is shown on the activity's supportFragmentManager, so it goes through the
        // activity's own fragment host, under the tag "FeedbackFragment". The word id becomes the
        // contentId, with WORDS as the content source.
        activity.get()?.apply {
            FeedbackFragment
                .newInstance(
                    dialogKind = FeedbackDialogKind.REPORT,
                    contentType = IssueReportSource.WORDS,
                    contentId = wordId
                )
                .show(supportFragmentManager, "FeedbackFragment")
        }
    }

}
