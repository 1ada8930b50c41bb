/*
 * Pairs each favorites item kind with the string sent to the API and its switcher title resource.
 */
package com.alralia.alralia.modules.favoriteslist.model

import androidx.annotation.StringRes
import com.alralia.alralia.R

enum class FavoritesItemKind(val value: String, @StringRes val titleRes: Int) {
	PHRASE("phrase", R.string.screen_favorites_switcher_phrases_title),
	WORD("word", R.string.screen_favorites_switcher_words_title)
}
