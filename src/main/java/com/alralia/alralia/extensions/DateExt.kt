/*
 * Date helpers that copy each Date into a fresh Calendar in the default time zone and locale, so
 * day boundaries follow the device settings. isToday and isYesterday build on isSameDay, and
 * isYesterday also uses dayBefore.
 */
package com.alralia.alralia.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun Date.isSameDay(other: Date): Boolean {
    val thisC: Calendar = Calendar.getInstance().apply {
        time = this@isSameDay
    }
    val otherC: Calendar = Calendar.getInstance().apply {
        time = other
    }
    // Both year and day-of-year must match, because 1 January of any two years shares DAY_OF_YEAR
    // 1.
    return thisC[Calendar.YEAR] == otherC[Calendar.YEAR]
            && thisC[Calendar.DAY_OF_YEAR] == otherC[Calendar.DAY_OF_YEAR]
}

fun Date.isToday(): Boolean = isSameDay(Date())

fun Date.isYesterday(): Boolean = isSameDay(Date().dayBefore)

val Date.dayBefore: Date
    get() {
        val c = Calendar.getInstance()
        c.time = this
        c.add(Calendar.DAY_OF_YEAR, -1)
        return c.time
    }

val Date.tomorrow: Date
    get() {
        val c = Calendar.getInstance()
        c.time = this
        c.add(Calendar.DAY_OF_YEAR, 1)
        return c.time
    }

/**
 * Zeroing every field below the day gives local midnight at the start of the same day.
 */
val Date.startOfDay: Date
    get() {
        val c = Calendar.getInstance()
        c.time = this
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.time
    }

val Date.dayOfWeek: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        // Calendar numbers the days from SUNDAY as 1 to SATURDAY as 7.
        return c.get(Calendar.DAY_OF_WEEK)
    }

fun Date.toShortDateString(): String = SimpleDateFormat("yyyy-MM-dd").format(this)
