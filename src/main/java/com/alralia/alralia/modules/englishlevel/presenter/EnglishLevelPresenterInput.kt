/*
 * Declares the calls that hand items, a details screen, a chosen level, a change broadcast or a
 * close request to the English level view layer.
 */
package com.alralia.alralia.modules.englishlevel.presenter

import com.alralia.alralia.modules.englishlevel.model.EnglishLevelDetails
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelItem
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

interface EnglishLevelPresenterInput {
    fun presentEnglishLevelItems(items: List<EnglishLevelItem>)
    fun presentDetailsScreen(englishLevelDetails: EnglishLevelDetails)
    fun presentActivityResult(selectedEnglishLevel: EnglishLevel)
    fun presentEnglishLevelChangedBroadcast(selectedEnglishLevel: EnglishLevel)
    fun close()
}
