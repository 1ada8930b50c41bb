// Stand-in for audiowave-progressbar's AudioWaveView (library that can't be had here): a View that
// draws the raw audio bytes it is given as bars, one bar per slice of the data at the height of
// the slice's loudest byte. Bars left of the progress (0..100) are solid, the rest faded. A drag
// sets the progress and tells the listener and the tracking callbacks.
package rm.com.audiowave

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max

open class AudioWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    var onProgressListener: OnProgressListener? = null

    private var onStartTracking: ((Float) -> Unit)? = null
    private var onStopTracking: ((Float) -> Unit)? = null

    @Volatile
    private var rawData = ByteArray(0)
    @Volatile
    private var currentProgress = 0f

    private val density = resources.displayMetrics.density
    /**
     * Bar width, gap and colour are fixed in this stub, and any of the library's own XML
     * attributes for the wave (such as waveColor or chunkWidth) have no effect, unlike the
     * library's AudioWaveView, which reads them.
     */
    private val barWidth = 2 * density
    private val barGap = 1 * density
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = WAVE_COLOR }
    private val restPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = WAVE_COLOR; alpha = 0x66 }

    fun setRawData(raw: ByteArray) {
        rawData = raw
        postInvalidate()
    }

    /** Callable from any thread; clamped to 0..100. */
    fun setProgress(progress: Float) {
        currentProgress = progress.coerceIn(0f, 100f)
        onProgressListener?.onProgressChanged(currentProgress, false)
        postInvalidate()
    }

    fun setOnStartTracking(callback: (Float) -> Unit) {
        onStartTracking = callback
    }

    fun setOnStopTracking(callback: (Float) -> Unit) {
        onStopTracking = callback
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = rawData
        val left = paddingLeft.toFloat()
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val bars = (contentWidth / (barWidth + barGap)).toInt()
        if (data.isEmpty() || bars <= 0 || contentHeight <= 0) return
        val middle = paddingTop + contentHeight / 2f
        val playedUntil = left + contentWidth * currentProgress / 100f
        for (bar in 0 until bars) {
            val from = (data.size.toLong() * bar / bars).toInt()
            val to = max(from + 1, (data.size.toLong() * (bar + 1) / bars).toInt()).coerceAtMost(data.size)
            var loudest = 0
            for (i in from until to) loudest = max(loudest, abs(data[i].toInt()))
            val half = max(barWidth / 2, contentHeight / 2f * loudest / 128f)
            val x = left + bar * (barWidth + barGap)
            canvas.drawRect(x, middle - half, x + barWidth, middle + half, if (x < playedUntil) playedPaint else restPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val contentWidth = (width - paddingLeft - paddingRight).coerceAtLeast(1)
        currentProgress = ((event.x - paddingLeft) * 100f / contentWidth).coerceIn(0f, 100f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onProgressListener?.onStartTracking(currentProgress)
                onStartTracking?.invoke(currentProgress)
            }
            MotionEvent.ACTION_MOVE -> onProgressListener?.onProgressChanged(currentProgress, true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onProgressListener?.onStopTracking(currentProgress)
                onStopTracking?.invoke(currentProgress)
            }
        }
        invalidate()
        return true
    }

    private companion object {
        const val WAVE_COLOR = 0xFF3D8BFD.toInt()
    }
}
