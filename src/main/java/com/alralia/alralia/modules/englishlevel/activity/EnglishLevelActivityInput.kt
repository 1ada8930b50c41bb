/*
 * These are the screen operations EnglishLevelActivity implements: showing the level list and the
 * details page, reporting the chosen level as a result or a local broadcast, and closing.
 */
package com.alralia.alralia.modules.englishlevel.activity

import com.alralia.alralia.modules.englishlevel.model.EnglishLevelDetails
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelItem
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

interface EnglishLevelActivityInput {
    fun close()
    fun displayEnglishLevelItems(items: List<EnglishLevelItem>)
    fun displayDetailsScreen(englishLevelDetails: EnglishLevelDetails)
    fun displayActivityResult(selectedEnglishLevel: EnglishLevel)
    fun displayEnglishLevelChangedBroadcast(selectedEnglishLevel: EnglishLevel)
}
