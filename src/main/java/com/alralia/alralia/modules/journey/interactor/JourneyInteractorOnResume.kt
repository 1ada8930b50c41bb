/*
 * The header flag is true only when flow data exists and its current flow is V3.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyFlowType

fun JourneyInteractor.onResumeHeader() {
    presenter.presentHeader(journeyFlowData?.currentFlow == JourneyFlowType.V3)
}
