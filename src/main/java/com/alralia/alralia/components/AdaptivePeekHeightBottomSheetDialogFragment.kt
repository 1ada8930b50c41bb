/*
 * Sets a bottom sheet dialog's peek height to the measured height of its content. Subclasses pass
 * their root view to initializeHeightParams. It records the screen content height and waits, if
 * needed, for the root to finish layout. It then stores the root's height in normalViewHeight and
 * hands it to adjustPeekHeight, which applies it to the dialog's sheet behavior.
 */
package com.alralia.alralia.components

import android.view.View
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class AdaptivePeekHeightBottomSheetDialogFragment : BottomSheetDialogFragment() {
    protected var availableScreenHeight = 0
    protected var normalViewHeight = 0

    protected fun initializeHeightParams(rootView: View) {
        availableScreenHeight = (activity?.findViewById<View>(android.R.id.content)?.height ?: 0)
        rootView.apply {
            // A view that is laid out with no layout pending already has its final height;
            // otherwise the height is read after the next layout pass.
            if (isLaidOut && !isLayoutRequested) {
                normalViewHeight = height
                adjustPeekHeight(normalViewHeight)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removing itself first makes the listener run only once, so later layout
                        // changes keep the peek height.
                        removeOnLayoutChangeListener(this)
                        normalViewHeight = rootView.height
                        adjustPeekHeight(normalViewHeight)
                    }
                })
            }
        }
    }

    protected fun adjustPeekHeight(peekHeight: Int) {
        // A height of zero or less leaves the current peek height alone, and so does a missing
        // dialog or sheet view, through the early return.
        if (peekHeight > 0) {
            BottomSheetBehavior.from(dialog?.findViewById<View>(R.id.design_bottom_sheet) ?: return).apply {
                this.peekHeight = peekHeight
            }
        }
    }
}
