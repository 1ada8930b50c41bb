/*
 * Forwards icon lists, selection changes and close requests to the fragment. The fragment is held
 * through a weak reference, so once it is collected each call does nothing.
 */
package com.alralia.alralia.modules.appiconselector.presenter

import com.alralia.alralia.modules.appiconselector.fragment.AppIconSelectorFragmentInput
import com.alralia.alralia.modules.appiconselector.model.AppIconItem

import java.lang.ref.WeakReference

class AppIconSelectorPresenter(private val fragment: WeakReference<AppIconSelectorFragmentInput>) :
    AppIconSelectorPresenterInput {
    override fun presentIcons(models: List<AppIconItem>) {
        fragment.get()?.displayIcons(models)
    }

    override fun presentIconChange(selectedIconId: Int) {
        fragment.get()?.displayIconChange(selectedIconId)
    }

    override fun close() {
        fragment.get()?.close()
    }
}
