/*
 * Reads layout direction from the current configuration; the sign is -1 under RTL and 1 otherwise,
 * for multiplying horizontal values.
 */
package com.alralia.alralia.extensions

import android.content.res.Resources
import android.view.View

fun Resources.isRtl(): Boolean = configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

fun Resources.getLayoutDirectionSign(): Int = if (isRtl()) -1 else 1
