/*
 * Suspending call that returns the networking getHowDidYouFindAndAge result from the interactor
 * unchanged, possibly null.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindAndAgeResponse

internal class FetchHowDidYouFindAndAgeCall(private val interactor: FirstLaunchInteractor) {

    suspend operator fun invoke(): HowDidYouFindAndAgeResponse? {
        return interactor.networking.getHowDidYouFindAndAge()
    }
}
