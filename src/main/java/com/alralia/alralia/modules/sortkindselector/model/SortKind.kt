/*
 * Lists the sort orders. Each one carries a query string, an analytics label, an icon resource and
 * a title resource.
 */
package com.alralia.alralia.modules.sortkindselector.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alralia.alralia.R

enum class SortKind(
    val value: String,
    val analyticsValue: String,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int
) {
    CREATED_ASC(
        "created_at",
        analyticsValue = "OLDEST",
        iconRes = R.drawable.ic_sort_oldest,
        titleRes = R.string.screen_favorites_sort_oldest
    ),
    CREATED_DESC(
        "-created_at",
        analyticsValue = "NEWEST",
        iconRes = R.drawable.ic_sort_newest,
        titleRes = R.string.screen_favorites_sort_newest
    ),
    WORD_AZ(
        "word__word",
        analyticsValue = "A-Z SORTING",
        iconRes = R.drawable.ic_sort_az,
        titleRes = R.string.screen_favorites_sort_letter_asc
    ),
    WORD_ZA(
        "-word__word",
        analyticsValue = "Z-A SORTING",
        iconRes = R.drawable.ic_sort_za,
        titleRes = R.string.screen_favorites_sort_letter_desc
    ),
    /**
     * The PHRASE kinds reuse the WORD kinds' analytics labels, icons and titles. Only value tells
     * WORD_AZ from PHRASE_AZ.
     */
    PHRASE_AZ(
        "phrase__text",
        analyticsValue = "A-Z SORTING",
        iconRes = R.drawable.ic_sort_az,
        titleRes = R.string.screen_favorites_sort_letter_asc
    ),
    PHRASE_ZA(
        "-phrase__text",
        analyticsValue = "Z-A SORTING",
        iconRes = R.drawable.ic_sort_za,
        titleRes = R.string.screen_favorites_sort_letter_desc
    ),
}
