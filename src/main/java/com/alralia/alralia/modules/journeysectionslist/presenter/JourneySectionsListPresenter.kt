/*
 * Forwards each presenter call to the matching display method on the activity, which is held
 * through a weak reference. Once the activity has been collected, every call does nothing, so the
 * presenter never keeps the screen alive.
 */
package com.alralia.alralia.modules.journeysectionslist.presenter

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.journeysectionslist.activity.JourneySectionsListActivityInput
import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem
import java.lang.ref.WeakReference

/**
 * The WeakReference lets the activity be garbage collected while this presenter is still
 * referenced.
 */
class JourneySectionsListPresenter(private val activity: WeakReference<JourneySectionsListActivityInput>) : JourneySectionsListPresenterInput {
    override fun close() {
        activity.get()?.close()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentEnglishLevel(currentEnglishLevel: EnglishLevel) {
        activity.get()?.displayEnglishLevel(currentEnglishLevel)
    }

    override fun presentJourneySections(journeySections: List<JourneySectionsListItem>) {
        activity.get()?.displayJourneySections(journeySections)
    }

    override fun presentSelectedSectionResult(selectedSectionId: Int) {
        activity.get()?.displaySelectedSectionResult(selectedSectionId)
    }

    override fun presentFutureContentHint() {
        activity.get()?.displayFutureContentHint()
    }

    /**
     * This passes a list index, whereas presentSelectedSectionResult passes a section id.
     */
    override fun presentCurrentSection(currentSectionIndex: Int) {
        activity.get()?.displayCurrentSection(currentSectionIndex)
    }
}
