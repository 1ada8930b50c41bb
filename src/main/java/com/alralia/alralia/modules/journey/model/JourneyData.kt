/*
 * Converts either journey response shape into one immutable model. The JourneyResponse constructor
 * copies the full section list, leaves the current-section fields empty or zero, and sets
 * nextSection to null. The JourneyResponseV4 constructor wraps its single current section in a
 * one-element list. It takes the name, image and lesson count from that section and keeps the
 * response's next section. Both constructors copy the activity, streak, congratulation and
 * units-passed values unchanged.
 */
package com.alralia.alralia.modules.journey.model

import com.alralia.alralia.networking.model.journey.JourneyResponse
import com.alralia.alralia.networking.model.journey.JourneySection
import com.alralia.alralia.networking.model.journey.JourneyUnit
import com.alralia.alralia.networking.model.journey_v4.JourneyNextSection
import com.alralia.alralia.networking.model.journey_v4.JourneyResponseV4

class JourneyData {
    constructor(journeyResponse: JourneyResponse) {
        this.currentSectionName = ""
        this.currentSectionImage = ""
        this.currentSectionLessons = 0
        this.journeySections = journeyResponse.journeySections

        this.nextSection = null

        this.hasRecentActivity = journeyResponse.hasRecentActivity
        this.streaksCount = journeyResponse.streaksCount
        this.streakActivated = journeyResponse.streakActivated
        this.congratulationNeeded = journeyResponse.congratulationNeeded
        this.unitsPassedCount = journeyResponse.unitsPassedCount
    }

    constructor(journeyResponse: JourneyResponseV4) {
        this.currentSectionName = journeyResponse.journeySections.currentSection.name
        // A null image becomes an empty string, so the field stays non-null.
        this.currentSectionImage = journeyResponse.journeySections.currentSection.image ?: ""
        // Counts the items across all units: for example, units holding 3 and 4 items give 7
        // lessons, and a section with no units gives 0.
        this.currentSectionLessons = journeyResponse.journeySections.currentSection.units.flatMap { unit: JourneyUnit ->
            unit.items
        }.size
        this.journeySections = listOf(journeyResponse.journeySections.currentSection)

        this.nextSection = journeyResponse.journeySections.nextSection

        this.hasRecentActivity = journeyResponse.hasRecentActivity
        this.streaksCount = journeyResponse.streaksCount
        this.streakActivated = journeyResponse.streakActivated
        this.congratulationNeeded = journeyResponse.congratulationNeeded
        this.unitsPassedCount = journeyResponse.unitsPassedCount
    }

    val currentSectionName: String
    val currentSectionImage: String
    val currentSectionLessons: Int
    val journeySections: List<JourneySection>

    val nextSection: JourneyNextSection?

    val hasRecentActivity: Boolean

    val streaksCount: Int
    val streakActivated: Boolean
    val congratulationNeeded: Boolean
    val unitsPassedCount: Int
}
