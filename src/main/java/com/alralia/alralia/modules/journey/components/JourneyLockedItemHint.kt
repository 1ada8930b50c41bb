/*
 * Shows a bottom sheet for a locked journey item, with a live countdown and an unlock button. When
 * the view is created, configureView wires the button to post an empty fragment result and close
 * the sheet. It also starts the fragment's single timer, whose ticks rewrite the countdown text.
 * The timer lives as long as the fragment instance and is stopped in onDismiss, so starting and
 * stopping it are paired across view creation and dismissal.
 */
package com.alralia.alralia.modules.journey.components

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.extensions.startOfDay
import com.alralia.alralia.extensions.tomorrow
import com.alralia.alralia.helpers.CountDownTimerHelper
import java.util.Date

class JourneyLockedItemHint : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "JourneyLockedItemHint"

        const val JOURNEY_LOCKED_ITEM_HINT_REQUEST_KEY = "JOURNEY_LOCKED_ITEM_HINT_REQUEST_KEY"

        fun newInstance(): JourneyLockedItemHint {
            return JourneyLockedItemHint()
        }
    }

    private val timer = CountDownTimerHelper()

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.journey_locked_item_hint, container, false)
        configureView(view)
        return view
    }

    private fun configureView(rootView: View) {
        rootView.findViewById<View>(R.id.unlockButton).setOnClickListener {
            // The bundle is empty, so a listener registered for this key only learns that the
            // unlock button was tapped.
            setFragmentResult(JOURNEY_LOCKED_ITEM_HINT_REQUEST_KEY, bundleOf())
            dismiss()
        }

        val timerTextView = rootView.findViewById<TextView>(R.id.timerTextView)

        timer.setOnTickListener { hours, minutes, seconds, _ ->
            timerTextView.text = "$hours : $minutes : $seconds"
        }
        val tomorrowTime = Date().tomorrow.startOfDay.time
        val now = System.currentTimeMillis()
        // The result is the remaining milliseconds from now until the instant given by
        // tomorrow.startOfDay; a target three hours away yields 10,800,000.
        val timeToGo = tomorrowTime - now
        timer.start(timeToGo, 1800000L)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The timer is stopped here so its ticks stop writing into the countdown view once the
        // sheet has closed.
        timer.stop()
    }
}
