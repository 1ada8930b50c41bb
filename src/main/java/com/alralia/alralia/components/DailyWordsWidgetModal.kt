/*
 * Shows a bottom sheet that invites the user to add the daily words widget and reports back
 * whether they did. Tapping add opens the system widget picker through
 * DailyWordsWidget.showWidgetPicker, sets result to true and dismisses the sheet. onDismiss then
 * posts result under DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY. The ignoreWidgetAdded flag travels from
 * newInstance through the arguments to the picker call.
 */
package com.alralia.alralia.components

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.alralia.alralia.R
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget

class DailyWordsWidgetModal : AdaptivePeekHeightBottomSheetDialogFragment() {
    /**
     * Set to true only by the add button; onDismiss reads it, so any other way of closing reports
     * false.
     */
    private var result = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.context!!.setTheme(R.style.BottomSheetDialogTheme)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.daily_words_widget_modal, container, false)
        configureView(rootView)
        return rootView
    }

    private fun configureView(rootView: View) {
        // Falls back to false when the fragment was created without newInstance and so has no
        // arguments.
        val ignoreWidgetAdded = arguments?.getBoolean(IGNORE_WIDGET_ADDED_PARAM) ?: false
        rootView.findViewById<Button>(R.id.addButton).setOnClickListener {
            // The picker opens only while the fragment is attached, but result and dismiss run
            // either way, so the tap still reports true.
            if (context != null) {
                DailyWordsWidget.showWidgetPicker(requireContext(), ignoreWidgetAdded)
            }
            result = true
            dismiss()
        }
        initializeHeightParams(rootView)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dismissal caused by a configuration change sends nothing, since the sheet is recreated.
        if (activity?.isChangingConfigurations == true) return

        // Posted on every other dismissal, so the listener always gets an answer, false unless add
        // was tapped.
        setFragmentResult(DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY, bundleOf(
            DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM to result
        ))
    }

    companion object {
        const val TAG = "DailyWordsWidgetModal"
        const val DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY = "DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY"
        const val DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM = "DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM"
        private const val IGNORE_WIDGET_ADDED_PARAM = "IGNORE_WIDGET_ADDED_PARAM"

        fun newInstance(ignoreWidgetAdded: Boolean = false) =
            DailyWordsWidgetModal().apply {
                arguments = Bundle().apply(fun Bundle.() {
                    putBoolean(IGNORE_WIDGET_ADDED_PARAM, ignoreWidgetAdded)
                })
            }
    }
}
