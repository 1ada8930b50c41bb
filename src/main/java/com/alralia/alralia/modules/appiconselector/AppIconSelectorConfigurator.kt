/*
 * Wires the app icon selector fragment to its router, presenter and interactor. The router and
 * presenter hold the fragment weakly. The interactor gets the presenter, local storage and
 * analytics from the application object, plus the icon limit from the fragment arguments. If the
 * fragment has no activity, configure returns early and fragment.configure is never called.
 */
package com.alralia.alralia.modules.appiconselector

import com.alralia.alralia.Application
import com.alralia.alralia.modules.appiconselector.fragment.AppIconSelectorFragment
import com.alralia.alralia.modules.appiconselector.interactor.AppIconSelectorInteractor
import com.alralia.alralia.modules.appiconselector.presenter.AppIconSelectorPresenter
import com.alralia.alralia.modules.appiconselector.router.AppIconSelectorRouter

import java.lang.ref.WeakReference

object AppIconSelectorConfigurator {
    fun configure(fragment: AppIconSelectorFragment) {
        // Fragment.activity is null before attach and after detach. The application object is
        // reached only through it.
        val context = fragment.activity ?: return

        val router = AppIconSelectorRouter(WeakReference(fragment))

        // Presenter
        val presenter = AppIconSelectorPresenter(WeakReference(fragment))

        // Interactor
        val appIconSelectorInteractor = AppIconSelectorInteractor(
            presenter, (context.application as Application).localStorage,
            getLastAvailableIconNumber(fragment),
            (context.application as Application).mixpanelAnalytics
        )

        // Gives the fragment the interactor and router it calls. The presenter reaches the
        // fragment only through its weak reference.
        fragment.configure(appIconSelectorInteractor, router)
    }

    private fun getLastAvailableIconNumber(appIconSelector: AppIconSelectorFragment): Int {
        // A missing arguments bundle gives -1, but a bundle without the key gives getInt's default
        // of 0.
        return appIconSelector.arguments?.getInt("LAST_AVAILABLE_ICON_NUMBER_PARAM") ?: -1
    }
}
