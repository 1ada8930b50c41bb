/*
 * Builds the sheet in two steps. onCreateDialog sets the sheet theme on the dialog's context, then
 * onCreateView inflates the layout and configureView fills in its texts and wires its two buttons.
 * Each button gives haptic feedback and then dismisses. Only update also tries to open the store
 * page first.
 */
package com.alralia.alralia.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.extensions.openGooglePlayAppDetails
import com.alralia.alralia.extensions.performHapticFeedback

/**
 * Bottom sheet telling the user that this content needs a newer app version. Update opens the
 * app's store page, not now only closes the sheet.
 */
class UpdateNeededModal : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "UpdateNeededModal"

        /**
         * Takes no arguments, so every instance shows the same fixed texts.
         */
        fun newInstance(): UpdateNeededModal = UpdateNeededModal()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Applied to the dialog that super has already built, before onCreateView inflates the
        // layout.
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here, as the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.update_needed_modal, container, false)
        configureView(view)
        return view
    }

    private fun configureView(rootView: View) {
        // The texts come from string resources in code, so they replace whatever the layout
        // defines.
        rootView.findViewById<TextView>(R.id.titleTextView).setText(R.string.screen_start_update_new_version_title)
        rootView.findViewById<TextView>(R.id.messageTextView).setText(R.string.screen_start_update_fixed_critical_message)

        val updateButton = rootView.findViewById<Button>(R.id.updateButton)
        updateButton.setText(R.string.screen_start_update_button_update)
        updateButton.setOnClickListener {
            updateButton.performHapticFeedback()
            // Nothing opens if the fragment has already been detached.
            context?.openGooglePlayAppDetails()
            // Runs after the store call whether or not it opened anything, so the sheet always
            // closes.
            dismiss()
        }

        val notNowButton = rootView.findViewById<Button>(R.id.notNowButton)
        notNowButton.setText(R.string.screen_start_update_button_not_now)
        notNowButton.setOnClickListener {
            notNowButton.performHapticFeedback()
            dismiss()
        }
    }
}
