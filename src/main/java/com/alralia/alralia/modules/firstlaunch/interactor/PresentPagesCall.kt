/*
 * Keeps the page list given at construction and passes that same list to the interactor's
 * presenter on each invoke.
 */
package com.alralia.alralia.modules.firstlaunch.interactor

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

internal class PresentPagesCall(private val interactor: FirstLaunchInteractor, private val pages: List<FirstLaunchPageItem>) {

    operator fun invoke() {
        interactor.presenter.presentPager(pages)
    }
}
