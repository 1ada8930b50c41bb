/*
 * A one-shot layout listener that passes its stored target symbols to the activity's transcription
 * view on the first layout change.
 */
package com.alralia.alralia.modules.chatpractice.activity

import android.view.View

internal class TargetSymbolsLayoutListener(
    private val activity: ChatPracticeActivity,
    private val targetSymbols: List<String>,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // Detaching here means later layout passes never set the symbols again.
        v.removeOnLayoutChangeListener(this)
        activity.transcriptionView.setTargetSymbols(targetSymbols)
    }
}
