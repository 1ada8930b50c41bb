/*
 * Asks for a one-to-five star rating in a bottom sheet and reports the outcome to the parent
 * through the fragment result API. A star tap records the rating once, fills the stars up to it
 * and closes the sheet, either at once or after a short thanks. onDismiss then sends the rating,
 * or the skip key if nothing was chosen, and clears any pending delayed close.
 */
package com.alralia.alralia.components

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback

class FiveStarRateModal : BottomSheetDialogFragment() {

    /**
     * Holds the delayed close so that onDismiss can cancel it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TAG = "FiveStarRateModal"
        const val FIVE_STAR_RATE_MODAL_SKIP_KEY = "FIVE_STAR_RATE_MODAL_SKIP_KEY"
        const val FIVE_STAR_RATE_MODAL_RESULT_KEY = "FIVE_STAR_RATE_MODAL_RESULT_KEY"
        const val RATE_RESULT_PARAM = "RATE_RESULT_PARAM"
        const val SHOW_GRATITUDE_PARAM = "SHOW_GRATITUDE_PARAM"

        // The flag is stored boxed and is read back with getBoolean in configureView.
        fun newInstance(showGratitude: Boolean): FiveStarRateModal {
            return FiveStarRateModal().apply {
                arguments = Bundle().apply {
                    putSerializable(SHOW_GRATITUDE_PARAM, showGratitude)
                }
            }
        }
    }

    /**
     * Zero means no star has been tapped yet; otherwise it holds the rating 1..5.
     */
    private var result = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.five_star_rate_modal, container, false)
        configureView(view)
        return view
    }

    private lateinit var headerTextView: TextView
    private val starIcons = mutableListOf<ImageView>()

    private fun configureView(rootView: View) {
        // Missing arguments fall back to no gratitude step.
        val showGratitude = arguments?.getBoolean(SHOW_GRATITUDE_PARAM) ?: false

        headerTextView = rootView.findViewById(R.id.headerTextView)

        starIcons.add(rootView.findViewById(R.id.starIcon1))
        starIcons.add(rootView.findViewById(R.id.starIcon2))
        starIcons.add(rootView.findViewById(R.id.starIcon3))
        starIcons.add(rootView.findViewById(R.id.starIcon4))
        starIcons.add(rootView.findViewById(R.id.starIcon5))

        // Button n passes rating n; the flag is read once here and captured by each listener.
        rootView.findViewById<View>(R.id.starButton1).setOnClickListener { onStarClick(1, showGratitude) }
        rootView.findViewById<View>(R.id.starButton2).setOnClickListener { onStarClick(2, showGratitude) }
        rootView.findViewById<View>(R.id.starButton3).setOnClickListener { onStarClick(3, showGratitude) }
        rootView.findViewById<View>(R.id.starButton4).setOnClickListener { onStarClick(4, showGratitude) }
        rootView.findViewById<View>(R.id.starButton5).setOnClickListener { onStarClick(5, showGratitude) }
    }

    private fun onStarClick(result: Int, showGratitude: Boolean) {
        // Only the first tap counts, so later taps during the gratitude delay change nothing.
        if (this.result != 0) return

        this.result = result

        headerTextView.performHapticFeedback()

        // Rating 3 turns the stars at indexes 0, 1 and 2 yellow; the rest keep their layout image.
        for (i in 0 until result) {
            starIcons[i].setImageResource(R.drawable.ic_star_34_yellow)
        }

        if (showGratitude) {
            headerTextView.setText(R.string.banner_issue_gratitude_title)

            // Leaves the filled stars and the thanks text visible for 500 ms; the state-loss
            // variant lets the close run even if state was already saved by then.
            mainHandler.postDelayed({
                dismissAllowingStateLoss()
            }, 500L)
        } else {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drops a pending delayed close so it cannot run after the sheet is already gone.
        mainHandler.removeCallbacksAndMessages(null)

        // A dismissal caused by a configuration change sends nothing, since the sheet is recreated.
        if (activity?.isChangingConfigurations == true) return

        // Every other dismissal sends exactly one result. The skip key is sent when no star was tapped
        // (e.g. the sheet was swiped away); otherwise the rating 1..5 is sent.
        if (result == 0) {
            setFragmentResult(FIVE_STAR_RATE_MODAL_SKIP_KEY, bundleOf())
        } else {
            setFragmentResult(FIVE_STAR_RATE_MODAL_RESULT_KEY, bundleOf(RATE_RESULT_PARAM to result))
        }
    }
}
