/*
 * Wires the unit-completed screen before it is used. It builds the router and presenter, each
 * holding the activity weakly, and networking on the shared API service. It also builds the
 * interactor, which takes the presenter, networking, the application's analytics and values read
 * from the launch intent. It then hands the interactor and router back to the activity, so the
 * activity reaches the interactor, which reports through the presenter. The activity must call it
 * before anything touches those lateinit fields.
 */
package com.alralia.alralia.modules.unitcompleted

import com.alralia.alralia.Application
import com.alralia.alralia.modules.unitcompleted.activity.UnitCompletedActivity
import com.alralia.alralia.modules.unitcompleted.interactor.UnitCompletedInteractor
import com.alralia.alralia.modules.unitcompleted.interactor.UnitCompletedInteractorInput
import com.alralia.alralia.modules.unitcompleted.networking.UnitCompletedNetworking
import com.alralia.alralia.modules.unitcompleted.presenter.UnitCompletedPresenter
import com.alralia.alralia.modules.unitcompleted.router.UnitCompletedRouter
import com.alralia.alralia.networking.NetworkApi

import java.lang.ref.WeakReference

object UnitCompletedConfigurator {

    fun configure(activity: UnitCompletedActivity) {
        val router = UnitCompletedRouter(WeakReference(activity))
        val presenter = UnitCompletedPresenter(WeakReference(activity))
        val networking = UnitCompletedNetworking(NetworkApi.service)
        val interactor: UnitCompletedInteractorInput = UnitCompletedInteractor(
            presenter = presenter,
            unitCompletedNetworking = networking,
            mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics,
            unitNumber = activity.getUnitNumber(),
            showSectionCompleted = activity.getShowSectionCompleted(),
            sectionNumber = activity.getSectionNumber(),
            sectionName = activity.getSectionName(),
            sectionImage = activity.getSectionImage(),
            sectionLessons = activity.getSectionLessons()
        )

        activity.configure(interactor, router)
    }

    /**
     * Extras absent from the intent fall back to defaults: 0 for the numbers, false for the flag.
     */
    private fun UnitCompletedActivity.getUnitNumber(): Int {
        return intent.getIntExtra(UnitCompletedActivity.UNIT_NUMBER_EXTRA, 0)
    }

    private fun UnitCompletedActivity.getShowSectionCompleted(): Boolean {
        return intent.getBooleanExtra(UnitCompletedActivity.SHOW_SECTION_COMPLETED_EXTRA, false)
    }

    private fun UnitCompletedActivity.getSectionNumber(): Int {
        return intent.getIntExtra(UnitCompletedActivity.SECTION_NUMBER_EXTRA, 0)
    }

    /**
     * A missing name or image becomes an empty string rather than null.
     */
    private fun UnitCompletedActivity.getSectionName(): String {
        return intent.getStringExtra(UnitCompletedActivity.SECTION_NAME_EXTRA) ?: ""
    }

    private fun UnitCompletedActivity.getSectionImage(): String {
        return intent.getStringExtra(UnitCompletedActivity.SECTION_IMAGE_EXTRA) ?: ""
    }

    private fun UnitCompletedActivity.getSectionLessons(): Int {
        return intent.getIntExtra(UnitCompletedActivity.SECTION_LESSONS_EXTRA, 0)
    }
}
