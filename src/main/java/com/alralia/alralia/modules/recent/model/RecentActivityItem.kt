/*
 * Models one row of a recent-activity list, which is either a content entry or, when isDateItem is
 * set, a period heading.
 */
package com.alralia.alralia.modules.recent.model

import androidx.annotation.StringRes

data class RecentActivityItem(
    val id: Int = 0,
    var name: String = "",
    @StringRes var nameResId: Int = 0,
    val kind: RecentActivityKind? = null,
    var header: String = "",
    @StringRes var headerResId: Int = 0,
    var imageUrl: String? = "",
    val isDateItem: Boolean = false,
    val dateGroup: RecentPeriodKind? = null,
    val available: Boolean = false
)
