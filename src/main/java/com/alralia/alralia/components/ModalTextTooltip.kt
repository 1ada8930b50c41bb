package com.alralia.alralia.components

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isTouchEventInsideView
import com.alralia.alralia.helpers.UIHelper
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowOrientationRules
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAlign
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayOval
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect

/**
 * This is a wrapper for the Balloon library.
 *
 * @property context Application context instance.
 * @property lifecycleOwner Lifecycle owner instance.
 * @property anchor The anchor component to display the tooltip under.
 * @property align Tooltip alignment relative to the anchor component.
 * @property width Tooltip width.
 * @property anchorHighlightShape Specify the shape of the window that should remain visible on the screen.
 * @property anchorActionType Tooltip anchor area action type.
 * @property textResId Localized text res id for the tooltip.
 *
 * Note: If clickableViews list is empty the anchor will be clickable.
 */
class ModalTextTooltip(
  context: Context,
  lifecycleOwner: LifecycleOwner,
  private val anchor: View,
  private val align: BalloonAlign,
  width: Int,
  anchorHighlightShape: HighlightShape,
  private val anchorActionType: AnchorActionType,
  @StringRes
  textResId: Int,
) {
  companion object {
    /**
     * Sentinels for the width parameter, matching the layout-params values. Any other width goes
     * straight to the balloon as a fixed size.
     */
    const val MATCH_PARENT = -1
    const val WRAP_CONTENT = -2
  }

  enum class HighlightShape {
    OVAL,
    ROUND_RECT,
  }

  enum class AnchorActionType {
    CLICK,
    TOUCH,
  }

  private val tooltipView: Balloon
  /**
   * Empty means the anchor itself is the click target on the overlay.
   */
  private var clickableViews: List<View> = emptyList<View>()
  private var onDismissListener: ((isActionPerformed: Boolean) -> Unit)? = null

  init {
    // 16dp in pixels, used as both corner radii of the rounded highlight.
    val overlayPadding = UIHelper.dip2px(context, 16f)

    // Configure anchor highlight shape
    val highlightShape = when (anchorHighlightShape) {
      HighlightShape.OVAL -> BalloonOverlayOval
      HighlightShape.ROUND_RECT -> BalloonOverlayRoundRect(overlayPadding, overlayPadding)
    }

    // Configure the tooltip
    val builder = Balloon.Builder(context)
      .setHeight(BalloonSizeSpec.WRAP)
      .setLayout(R.layout.modal_text_tooltip)
      .setArrowSize(BalloonSizeSpec.WRAP)
      .setArrowDrawableResource(R.drawable.tooltip_arrow_white)
      .setArrowPosition(0.5f)
      .setMargin(8)
      .setCornerRadius(16f)
      .setBackgroundColorResource(R.color.bg_ui01)
      .setBalloonAnimation(BalloonAnimation.FADE)
      .setIsVisibleOverlay(true)
      .setOverlayColorResource(R.color.m_black_80)
      .setOverlayShape(highlightShape)
      .setOverlayPadding(8f)
      .setDismissWhenOverlayClicked(false)
      .setDismissWhenTouchOutside(false)
      .setDismissWhenLifecycleOnPause(false)
      .setLifecycleOwner(lifecycleOwner)

    // Configure tooltip width
    when (width) {
      WRAP_CONTENT -> {
        builder.setWidth(BalloonSizeSpec.WRAP)
      }
      MATCH_PARENT -> {
        builder.setWidthRatio(1f)
      }
      else -> {
        builder.setWidth(width)
      }
    }

    // Configure the tooltip for a starting or ending side
    when (align) {
      BalloonAlign.START, BalloonAlign.END -> {
        builder.setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED)
          .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
      }
      // Configure the tooltip for a top or bottom side
      BalloonAlign.TOP, BalloonAlign.BOTTOM -> {
        builder.setArrowOrientationRules(ArrowOrientationRules.ALIGN_ANCHOR)
          .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
      }
      else -> { /* Not supported */ }
    }

    // Configure arrow orientation for starting or ending side
    if (align === BalloonAlign.START) {
      // A START-aligned balloon sits before the anchor, so its arrow is on its end side, pointing
      // at the anchor.
      builder.setArrowOrientation(ArrowOrientation.END)
    } else if (align === BalloonAlign.END) {
      builder.setArrowOrientation(ArrowOrientation.START)
    }

    // Build tooltip view
    tooltipView = builder.build()

    // Set tooltip text from resource string ID
    tooltipView.getContentView().findViewById<TextView>(R.id.tooltipTextView).apply {
      this.setText(textResId)
    }

    // Kept across the events of one touch gesture
    var isTouchActionPerformed = false

    // Handle touches on the overlay
    tooltipView.setOnBalloonOverlayTouchListener { _, motionEvent ->
      // Set callback according to the anchor action type
      when (anchorActionType) {
        AnchorActionType.CLICK -> {
          var isActionPerformed = false

          // When clickable views are set, the anchor is not checked. Every view containing the
          // touch is clicked.
          if (clickableViews.isNotEmpty()) {
            clickableViews.forEach { clickableView ->
              if (clickableView.isTouchEventInsideView(motionEvent)) {
                clickableView.callOnClick()
                isActionPerformed = true
              }
            }
          } else {
            if (anchor.isTouchEventInsideView(motionEvent)) {
              anchor.callOnClick()
              isActionPerformed = true
            }
          }

          // Any overlay touch closes the tooltip, even outside the targets. The listener then
          // reports whether a click happened.
          tooltipView.dismiss()
          onDismissListener?.invoke(isActionPerformed)
        }

        AnchorActionType.TOUCH -> {

          // The windows stay open but become invisible, so the rest of the gesture still arrives
          // here and can be forwarded.
          if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            isTouchActionPerformed = false

            // Hide the tooltip
            tooltipView.overlayWindow.contentView.alpha = 0f
            tooltipView.bodyWindow.contentView.alpha = 0f

            // Re-dispatch MotionEvent
            if (anchor.isTouchEventInsideView(motionEvent)) {
              anchor.dispatchTouchEvent(motionEvent)
              isTouchActionPerformed = true
            }
          }

          // Set callback when the pointer stops to be in contact with the screen
          if (motionEvent.action == MotionEvent.ACTION_UP) {
            // Re-dispatch MotionEvent
            anchor.dispatchTouchEvent(motionEvent)

            tooltipView.dismiss()
            onDismissListener?.invoke(isTouchActionPerformed)
          }
        }
      }

      // Will be dismissed manually
      true
    }
  }

  /**
   * Optional list of views that should be clickable on top of overlay area.
   *
   * @param views List of clickable views.
   *
   * @return ModalTextTooltip to allow call chaining.
   */
  fun setClickableViews(views: List<View>): ModalTextTooltip {
    clickableViews = views

    return this
  }

  /**
   * On dismiss listener.
   *
   * @param listener Listener.
   *
   * @return ModalTextTooltip to allow call chaining.
   */
  fun setOnDismissListener(listener: (isActionPerformed: Boolean) -> Unit): ModalTextTooltip {
    onDismissListener = listener

    return this
  }

  /**
   * Show the ballon tooltip.
   */
  fun show() {
    tooltipView.showAlign(align, anchor)
  }

  /**
   * Show the next balloon tooltip after the previous balloon is dismissed.
   *
   * @param anotherTooltip The lower balloon to show.
   *
   * @return The provided anotherBalloon parameter so they can be chained.
   */
  fun relayShow(anotherTooltip: ModalTextTooltip): ModalTextTooltip {
    // The other tooltip shows only after this one is dismissed. Returning it lets a chain continue
    // from the newest link.
    tooltipView.relayShowAlign(anotherTooltip.align, anotherTooltip.tooltipView, anotherTooltip.anchor)

    return anotherTooltip
  }

  /**
   * Await the show of the ballon tooltip, which has the same function of [ModalTextTooltip.show].
   * This method can be launched from coroutines scopes and awaits for its show.
   */
  suspend fun await() {
    tooltipView.awaitAlign(align, anchor)
  }
}
