/*
 * Suspending call that returns the networking getFirstLaunchWhys result unchanged, which may be
 * null.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.networking.model.firstlaunch.WhysResponse

internal class FetchWhysCall(private val interactor: FirstLaunchInteractor) {

    suspend operator fun invoke(): WhysResponse? {
        return interactor.networking.getFirstLaunchWhys()
    }
}
