/*
 * Gson model grouping four word categories, each read as a WordsStatisticItem of amount against
 * total_amount.
 */
package com.alralia.alralia.networking.model.progress

import com.google.gson.annotations.SerializedName

data class WordStatisticData(
  @SerializedName("advanced_vocabulary")
  val advancedVocabulary: WordsStatisticItem,
  val idioms: WordsStatisticItem,
  @SerializedName("phrasal_verbs")
  val phrasalVerbs: WordsStatisticItem,
  val slang: WordsStatisticItem
)
