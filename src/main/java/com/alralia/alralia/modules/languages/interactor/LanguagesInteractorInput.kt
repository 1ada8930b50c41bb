/*
 * Screen-facing contract: load the language list, pick one, then apply the choice.
 */
package com.alralia.alralia.modules.languages.interactor

import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem

interface LanguagesInteractorInput {
    fun initialize(userLanguages: List<String>)
    fun chooseLanguage(item: FirstLaunchListItem)
    fun requestApply()
}
