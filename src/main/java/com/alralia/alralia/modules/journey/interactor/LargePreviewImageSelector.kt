/*
 * A singleton function object that maps a JourneyItem to its largePreviewImage string.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyItem

object LargePreviewImageSelector : (JourneyItem) -> String {
    override fun invoke(item: JourneyItem): String {
        return item.largePreviewImage
    }
}
