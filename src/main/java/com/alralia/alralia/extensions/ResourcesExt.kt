package com.alralia.alralia.extensions

import android.content.res.Resources
import android.view.View

val Resources.isRtl: Boolean
    get() = configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * Multiply horizontal offsets by this to mirror them in right-to-left layouts.
 */
val Resources.layoutDirectionSign: Int
    get() = if (isRtl) -1 else 1
