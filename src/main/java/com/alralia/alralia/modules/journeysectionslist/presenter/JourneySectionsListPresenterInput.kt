/*
 * Declares what the logic layer calls to update the sections screen, with one method per display
 * action. The current section is given by list index and the selected one by id.
 */
package com.alralia.alralia.modules.journeysectionslist.presenter

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem

interface JourneySectionsListPresenterInput {
    fun close()
    fun presentLoaderState(visible: Boolean)
    fun presentEnglishLevel(currentEnglishLevel: EnglishLevel)
    fun presentJourneySections(journeySections: List<JourneySectionsListItem>)
    fun presentSelectedSectionResult(selectedSectionId: Int)
    fun presentFutureContentHint()
    fun presentCurrentSection(currentSectionIndex: Int)
}
