/*
 * Forwards each presentation call to the English level screen through a weak reference, so the
 * presenter never keeps that screen alive. Once the screen has been garbage collected, get()
 * returns null and the call is dropped without error.
 */
package com.alralia.alralia.modules.englishlevel.presenter

import com.alralia.alralia.modules.englishlevel.activity.EnglishLevelActivityInput
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelDetails
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelItem
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

import java.lang.ref.WeakReference

/**
 * Every method uses the same null-safe pattern, so nothing is queued or retried for a screen that
 * no longer exists.
 */
class EnglishLevelPresenter(private val activity: WeakReference<EnglishLevelActivityInput>) :
    EnglishLevelPresenterInput {

    override fun presentEnglishLevelItems(items: List<EnglishLevelItem>) {
        activity.get()?.displayEnglishLevelItems(items)
    }

    override fun presentDetailsScreen(englishLevelDetails: EnglishLevelDetails) {
        activity.get()?.displayDetailsScreen(englishLevelDetails)
    }

    override fun presentActivityResult(selectedEnglishLevel: EnglishLevel) {
        activity.get()?.displayActivityResult(selectedEnglishLevel)
    }

    override fun presentEnglishLevelChangedBroadcast(selectedEnglishLevel: EnglishLevel) {
        activity.get()?.displayEnglishLevelChangedBroadcast(selectedEnglishLevel)
    }

    override fun close() {
        activity.get()?.close()
    }
}
