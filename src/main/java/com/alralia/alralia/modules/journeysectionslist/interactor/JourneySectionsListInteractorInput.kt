/*
 * Contract the list screen uses to start loading, close, and hand over a tapped section.
 */
package com.alralia.alralia.modules.journeysectionslist.interactor

import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem

interface JourneySectionsListInteractorInput {
    fun initialize()
    fun close()
    fun requestJourneySection(section: JourneySectionsListItem)
}
