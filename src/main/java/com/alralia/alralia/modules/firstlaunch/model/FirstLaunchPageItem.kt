/*
 * Pairs a page type with its rows, selection mode and free text.
 */
package com.alralia.alralia.modules.firstlaunch.model

data class FirstLaunchPageItem(
    val type: FirstLaunchPageType,
    var items: List<FirstLaunchListItem>,
    val itemsMatchParentWidth: Boolean,
    val multiselect: Boolean,
    var textValue: String = "",
)
