/*
 * When invoked, restores the anchor view's background to the bordered drawable, then runs the
 * supplied dismiss callback.
 */
package com.alralia.alralia.modules.chatpractice.activity

import android.view.View
import com.alralia.alralia.R

internal class AnchorDismissAction(private val anchor: View, private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        anchor.setBackgroundResource(R.drawable.bg_dim_gradient_border_12)
        onDismiss()
    }
}
