package com.alralia.alralia.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.alralia.alralia.R
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult

/**
 * Shows a phonetic transcription. A pronunciation result colours its symbols (correct green,
 * incorrect yellow, errors red), and target symbols get a rounded highlight behind them. The
 * highlight is placed from the text layout, so it is drawn once the view has been laid out.
 */
class PronunciationTranscriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.interface_int01), 0x40)
    }
    private val targetRect = RectF()
    private val targetRadius = resources.displayMetrics.density * 4f

    private var targetIndices: List<WordIndex> = emptyList()

    /**
     * Each symbol is a regular expression, as the pronunciation service reads them; every match in
     * the current text is highlighted. An empty list removes the highlight.
     */
    fun setTargetSymbols(targetSymbols: List<String>) {
        val transcription = text.toString()
        targetIndices = targetSymbols.flatMap { symbol ->
            symbol.toRegex().findAll(transcription).map { WordIndex(it.range.first, it.range.last + 1) }.toList()
        }
        invalidate()
    }

    /**
     * Replaces the text with the result's transcription. Ranges past the end of it are skipped.
     */
    fun setPronunciationResult(result: ProcessedPronunciationResult) {
        val spannable = SpannableString(result.transcription)
        colorIndices(spannable, result.correctIndices, R.color.warnings_green)
        colorIndices(spannable, result.incorrectIndices, R.color.warnings_yellow)
        colorIndices(spannable, result.errorIndices, R.color.warnings_red)
        setText(spannable, BufferType.SPANNABLE)
    }

    private fun colorIndices(spannable: SpannableString, indices: List<WordIndex>, colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        indices.filter { it.start >= 0 && it.start < it.end && it.end <= spannable.length }.forEach {
            spannable.setSpan(ForegroundColorSpan(color), it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Drops the result colours and the target highlight and keeps the plain text.
     */
    fun clearFormatting() {
        targetIndices = emptyList()
        text = text.toString()
    }

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (textLayout != null && targetIndices.isNotEmpty()) {
            canvas.save()
            canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
            targetIndices.filter { it.end <= textLayout.text.length }.forEach { index ->
                // A match that wraps gets one highlight per line it covers.
                val firstLine = textLayout.getLineForOffset(index.start)
                val lastLine = textLayout.getLineForOffset(index.end)
                for (line in firstLine..lastLine) {
                    val start = if (line == firstLine) index.start else textLayout.getLineStart(line)
                    val end = if (line == lastLine) index.end else textLayout.getLineEnd(line)
                    val startX = textLayout.getPrimaryHorizontal(start)
                    val endX = if (end >= textLayout.getLineEnd(line)) textLayout.getLineRight(line) else textLayout.getPrimaryHorizontal(end)
                    targetRect.set(
                        minOf(startX, endX),
                        textLayout.getLineTop(line).toFloat(),
                        maxOf(startX, endX),
                        textLayout.getLineBottom(line).toFloat()
                    )
                    canvas.drawRoundRect(targetRect, targetRadius, targetRadius, targetPaint)
                }
            }
            canvas.restore()
        }
        super.onDraw(canvas)
    }
}
