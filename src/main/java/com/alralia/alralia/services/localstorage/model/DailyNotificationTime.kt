/*
 * Stores a daily notification time as hours and minutes, printed as zero-padded HH:MM.
 */
package com.alralia.alralia.services.localstorage.model

class DailyNotificationTime(@JvmField var hours: Int, @JvmField var minutes: Int) {
    override fun toString(): String {
        var hoursStr = "" + hours
        var minutesStr = "" + minutes
        // Values below 10 get a leading zero, so hours 9 and minutes 5 print as "09:05".
        if (hours < 10) {
            hoursStr = "0$hours"
        }
        if (minutes < 10) {
            minutesStr = "0$minutes"
        }
        return "$hoursStr:$minutesStr"
    }
}
