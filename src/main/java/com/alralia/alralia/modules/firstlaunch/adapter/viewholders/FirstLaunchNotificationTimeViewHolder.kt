/*
 * Runs the notification-time page of the first-launch pager, a 24-hour TimePicker with a
 * quarter-hour minute column whose every change goes to the parent adapter through
 * onNotificationTimeChanged. When the hour steps across 6, 12, 18 or 0, a day-period picture
 * cross-fades between two stacked ImageViews. lastHour keeps the previous hour between calls so
 * the direction of each step is known.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.annotation.DrawableRes
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchNotificationTimeViewHolder(
  itemView: View,
  private val parentAdapter: FirstLaunchPageAdapter
): FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {
  companion object {
    /**
     * The minute NumberPicker holds an index from 0 to 3, which onTimeChanged multiplies by this
     * step, so index 2 becomes 30 minutes.
     */
    const val MINUTES_INTERVAL = 15
    val MINUTES = listOf("00", "15", "30", "45")
    val HOURS = listOf(
      "00", "01", "02", "03", "04", "05", "06", "07", "08",
      "09", "10", "11", "12", "13", "14", "15", "16", "17",
      "18", "19", "20", "21", "22", "23"
    )
  }

  private val timePicker: TimePicker = itemView.findViewById(R.id.timePicker)
  private val timeImageBase: ImageView = itemView.findViewById(R.id.timeImageBase)
  private val timeImageOverlay: ImageView = itemView.findViewById(R.id.timeImageOverlay)
  /**
   * Starts at 19 to match the picker's initial hour.
   */
  private var lastHour: Int = 19

  init {
    timePicker.setIs24HourView(true)
    timePicker.setHour(19)
    timePicker.setMinute(0)
    timePicker.setOnTimeChangedListener { _, hourOfDay, minute -> onTimeChanged(hourOfDay, minute) }
    setupHoursAndMinutes()
  }

  override fun bind(item: FirstLaunchPageItem) {
    // Ignores item and pushes the picker's current time, so the adapter has a value even if the
    // picker is never moved.
    onTimeChanged(timePicker.hour, timePicker.minute)
  }

  private fun onTimeChanged(hourOfDay: Int, minute: Int) {
    parentAdapter.onNotificationTimeChanged(hourOfDay, minute * MINUTES_INTERVAL)
    checkTimeOfDay(hourOfDay)
  }

  private fun checkTimeOfDay(hourOfDay: Int) {
    when {
      // Only a one-hour step across a boundary swaps the picture, forward to the new period or
      // back to the previous one; a jump such as 4 to 7 changes nothing.
      lastHour == 5 && hourOfDay == 6 -> animateTimeImage(R.drawable.first_launch_sunrise)
      lastHour == 11 && hourOfDay == 12 -> animateTimeImage(R.drawable.first_launch_afternoon)
      lastHour == 17 && hourOfDay == 18 -> animateTimeImage(R.drawable.first_launch_sunset)
      lastHour == 23 && hourOfDay == 0 -> animateTimeImage(R.drawable.first_launch_night)
      lastHour == 6 && hourOfDay == 5 -> animateTimeImage(R.drawable.first_launch_night)
      lastHour == 12 && hourOfDay == 11 -> animateTimeImage(R.drawable.first_launch_sunrise)
      lastHour == 18 && hourOfDay == 17 -> animateTimeImage(R.drawable.first_launch_afternoon)
      lastHour == 0 && hourOfDay == 23 -> animateTimeImage(R.drawable.first_launch_sunset)
    }
    lastHour = hourOfDay
  }

  private fun animateTimeImage(@DrawableRes imgResId: Int) {
    // Over 400ms the overlay shows the new picture and fades in while the base fades out; then the
    // base takes the picture at full opacity and the overlay turns transparent again.
    timeImageBase.animate()
      .alpha(0.0F)
      .setDuration(400L)
      .withLayer()
      .withEndAction {
        timeImageBase.alpha = 1.0F
        timeImageBase.setImageResource(imgResId)
      }
    timeImageOverlay.setImageResource(imgResId)
    timeImageOverlay.animate()
      .alpha(1.0F)
      .setDuration(400L)
      .withLayer()
      .withEndAction {
        timeImageOverlay.alpha = 0.0F
      }
  }

  private fun setupHoursAndMinutes() {
    // Finds the platform's own hour and minute NumberPickers by id; the safe cast skips setup when
    // the view is not a NumberPicker.
    val hourPicker: View = timePicker.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"))
    (hourPicker as? NumberPicker)?.apply {
      minValue = 0
      maxValue = 23
      displayedValues = HOURS.toTypedArray()
    }
    val minutePicker: View = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"))
    (minutePicker as? NumberPicker)?.apply {
      minValue = 0
      maxValue = 3
      displayedValues = MINUTES.toTypedArray()
    }
  }
}
