/*
 * TextView helpers that restyle the displayed text: strike-through through paint flags,
 * ForegroundColorSpans around linking marks or given WordIndex ranges, and removal of those spans.
 */
package com.alralia.alralia.extensions

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.alralia.alralia.R
import com.alralia.alralia.networking.model.practice.WordIndex

fun TextView.strikeThrough() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

fun TextView.setLinkingResult(result: Boolean) {
    val spannable = SpannableString(text)
    val indices = """‿""".toRegex().findAll(text).map { it.range.first }.toList()

    for (index in indices) {
        // A mark at the very start or end is skipped, so the span from one character before to one
        // after always fits; e.g. "a‿b" colors all three characters.
        if (index > 0 && index < text.length - 1) {
            val color = if (result) R.color.warnings_green else R.color.warnings_red
            val fcs = ForegroundColorSpan(ContextCompat.getColor(context, color))
            spannable.setSpan(fcs, index - 1, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    setText(spannable, TextView.BufferType.SPANNABLE)
}

fun TextView.setText(text: String, coloringIndices: List<WordIndex>, @ColorRes colorRes: Int) {
    val spannable = SpannableString(text)
    coloringIndices.forEach {
        val end = it.end
        // This return leaves the whole function, so ranges after the first out-of-range end get no
        // span and the text is not set.
        if (end > text.length) return
        val fcs = ForegroundColorSpan(ContextCompat.getColor(context, colorRes))
        spannable.setSpan(fcs, it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setText(spannable, TextView.BufferType.SPANNABLE)
}

fun TextView.clearFormatting(@ColorRes colorRes: Int = 0) {
    // Reassigning the plain string drops every span, and colorRes 0 leaves the current text color
    // unchanged.
    text = text.toString()
    if (colorRes != 0) setTextColor(context.getColor(colorRes))
}
