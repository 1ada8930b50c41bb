/*
 * Holds one statistics bar: a string resource label, a drawable gradient, the raw count and its
 * percentage.
 */
package com.alralia.alralia.modules.moreaboutcourse.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class StatsItem(
    @param:StringRes val labelId: Int,
    @param:DrawableRes val gradientId: Int,
    val value: Int,
    val percentage: Int
)
