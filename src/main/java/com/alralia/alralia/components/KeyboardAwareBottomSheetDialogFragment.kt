package com.alralia.alralia.components

import android.view.View
import android.view.ViewGroup

abstract class KeyboardAwareBottomSheetDialogFragment : AdaptivePeekHeightBottomSheetDialogFragment() {

    /**
     * When the keyboard opens, the sheet expands to the full available height. The bottom is
     * padded by the keyboard height minus the overlap and the nav bar, for example 900 - 0 - 120 =
     * 780. If content plus padding is taller than the screen, the drag handle gets a negative top
     * margin equal to the overflow. A height of 0 undoes all of this.
     */
    protected fun handleKeyboardHeightChange(
        rootView: View,
        dragHandle: View,
        imeOverlayBottom: Int,
        imeHeight: Int,
        navBarHeight: Int
    ) {
        // A bottom padding of 0 means the keyboard adjustment has not been applied yet, so it runs
        // once per opening.
        if (imeHeight > 0 && rootView.paddingBottom == 0) { // If keyboard is opened adjust peek height and padding
            this.adjustPeekHeight(availableScreenHeight)
            val paddingBottom = imeHeight - imeOverlayBottom - navBarHeight
            val spaceOnTop =
                availableScreenHeight - rootView.height - paddingBottom
            if (spaceOnTop < 0) { // If padding is longer than the opening of menu move handle and generate space if needed
                try {
                    // If the handle's layout params are not MarginLayoutParams, the cast throws
                    // and the handle is left where it is.
                    val draggableHandleLP = dragHandle.layoutParams as ViewGroup.MarginLayoutParams
                    draggableHandleLP.topMargin = spaceOnTop
                    dragHandle.layoutParams = draggableHandleLP
                } catch (_: Exception) {}
            }

            rootView.setPadding(0, 0, 0, paddingBottom) // Add padding to the content body
        }

        if (imeHeight == 0) { // reset space and move drag handle back to normal position
            rootView.setPadding(0, 0, 0, 0)
            try {
                val draggableHandleLP = dragHandle.layoutParams as ViewGroup.MarginLayoutParams
                draggableHandleLP.topMargin = 0
                dragHandle.layoutParams = draggableHandleLP
            } catch (_: Exception) {}

            adjustPeekHeight(normalViewHeight)
        }
    }
}
