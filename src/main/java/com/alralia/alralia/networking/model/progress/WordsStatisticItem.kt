/*
 * Gson model pairing an amount with its total_amount for one word category.
 */
package com.alralia.alralia.networking.model.progress

import com.google.gson.annotations.SerializedName

data class WordsStatisticItem(
  val amount: Int,
  @SerializedName("total_amount")
  val totalAmount: Int,
)
