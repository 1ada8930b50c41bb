/*
 * Parses yyyy-MM-dd text through one shared formatter, returning null instead of throwing on bad
 * input.
 */
package com.alralia.alralia.helpers

import java.text.SimpleDateFormat
import java.util.Date

object DateParser {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    fun fromShortDateString(fromStr: String): Date? {
        return try {
            dateFormat.parse(fromStr)
        } catch (ex: Exception) {
            null
        }
    }
}
