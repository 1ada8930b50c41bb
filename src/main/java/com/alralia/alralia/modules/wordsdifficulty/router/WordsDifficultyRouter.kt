/*
 * Ends the difficulty screen by finishing its activity, held weakly so that a collected activity
 * turns close into a no-op.
 */
package com.alralia.alralia.modules.wordsdifficulty.router

import com.alralia.alralia.modules.wordsdifficulty.activity.WordsDifficultyActivity
import java.lang.ref.WeakReference

class WordsDifficultyRouter(private val activity: WeakReference<WordsDifficultyActivity>) : WordsDifficultyRouterInput {
    override fun close() {
        activity.get()?.finish()
    }
}
