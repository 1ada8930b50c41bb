/*
 * Suspending call that returns the interactor's networking getData result unchanged, which may be
 * null.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.networking.model.firstlaunch.FirstLaunchResponse

internal class FetchDataCall(private val interactor: FirstLaunchInteractor) {

    suspend operator fun invoke(): FirstLaunchResponse? {
        return interactor.networking.getData()
    }
}
