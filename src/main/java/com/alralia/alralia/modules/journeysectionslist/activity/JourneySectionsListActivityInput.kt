/*
 * Lists the calls the activity accepts so that other objects can drive the screen: closing it,
 * toggling the loader, the title, the list contents, the result, the hint and the scroll position.
 */
package com.alralia.alralia.modules.journeysectionslist.activity

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem

interface JourneySectionsListActivityInput {
    fun close()

    fun displayLoaderState(visible: Boolean)
    fun displayEnglishLevel(currentEnglishLevel: EnglishLevel)
    fun displayJourneySections(journeySections: List<JourneySectionsListItem>)
    fun displaySelectedSectionResult(selectedSectionId: Int)
    fun displayFutureContentHint()
    fun displayCurrentSection(currentSectionIndex: Int)
}
