/*
 * Suspending call that returns the interactor's networking getStruggles result unchanged, which
 * may be null.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.networking.model.firstlaunch.StruggleResponse

internal class FetchStrugglesCall(private val interactor: FirstLaunchInteractor) {

    suspend operator fun invoke(): StruggleResponse? {
        return interactor.networking.getStruggles()
    }
}
