/*
 * Closes the vocabulary test activity. It holds the activity weakly, so if the activity has been
 * collected the call does nothing.
 */
package com.alralia.alralia.modules.vocabularytest.router

import com.alralia.alralia.modules.vocabularytest.activity.VocabularyTestActivity

import java.lang.ref.WeakReference

class VocabularyTestRouter(
        private val activity: WeakReference<VocabularyTestActivity>
) : VocabularyTestRouterInput {
    override fun close() {
        activity.get()?.finish()
    }
}
