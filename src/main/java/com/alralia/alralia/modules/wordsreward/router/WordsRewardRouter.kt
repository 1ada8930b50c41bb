/*
 * Closes the reward screen by finishing its activity, or does nothing if that activity is gone.
 */
package com.alralia.alralia.modules.wordsreward.router

import com.alralia.alralia.modules.wordsreward.activity.WordsRewardActivity

import java.lang.ref.WeakReference

class WordsRewardRouter(private val activity: WeakReference<WordsRewardActivity>)
    : WordsRewardRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

}
