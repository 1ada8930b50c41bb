/*
 * Suspending call that returns the networking getFirstLaunchHows result unchanged, which may be
 * null.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.networking.model.firstlaunch.HowsResponse

internal class FetchHowsCall(private val interactor: FirstLaunchInteractor) {

    suspend operator fun invoke(): HowsResponse? {
        return interactor.networking.getFirstLaunchHows()
    }
}
