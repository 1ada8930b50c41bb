/*
 * Handles navigation from the feedback fragment, which it reaches through a weak reference, so
 * both calls do nothing once the fragment is collected.
 */
package com.alralia.alralia.modules.feedback.router

import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import java.lang.ref.WeakReference

class FeedbackRouter(private val fragment: WeakReference<FeedbackFragment>) : FeedbackRouterInput {

    override fun close() {
        fragment.get()?.dismiss()
    }

    override fun openEmailDialog() {
        fragment.get()?.let {
            // A new EMAIL-kind instance is shown on the current fragment's parent manager, tagged
            // with the class name, so it sits beside this dialog rather than inside it.
            FeedbackFragment.newInstance(FeedbackDialogKind.EMAIL).show(it.parentFragmentManager, FeedbackFragment::class.java.simpleName)
        }
    }

}
