/*
 * Applies loaded journey data to the screen. It shows either a unit-completed congratulation or,
 * only while the screen is visible, an achievements check. It then presents the streak button, the
 * sections button and the item list, and last switches the loader state off.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyData

fun JourneyInteractor.updateAllJourneyItemsData(journeyData: JourneyData) {
    if (journeyData.congratulationNeeded) {
        with(journeyData) {
            showUnitCompletedCongratulation(unitsPassedCount, false, 0, "", "", 0)
        }
    } else {
        if (isJourneyScreenVisible) {
            checkNewAchievements()
        }
    }

    with(journeyData) {
        presenter.presentStreakButton(streaksCount, streakActivated)
    }

    presenter.presentSectionsButton(currentSectionName)
    showJourneyItems()
    presenter.presentLoaderState(false)
}
