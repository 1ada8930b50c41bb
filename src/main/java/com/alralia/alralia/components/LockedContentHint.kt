package com.alralia.alralia.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R

/**
 * Locked content hint fragment.
 */
class LockedContentHint : BottomSheetDialogFragment() {
  companion object {
    const val TAG = "LockedContentHint"
    private const val ICON_RES_ID_PARAM = "ICON_RES_ID_PARAM"
    private const val TEXT_RES_ID_PARAM = "TEXT_RES_ID_PARAM"
    private const val BUTTON_TEXT_RES_ID_PARAM = "BUTTON_TEXT_RES_ID_PARAM"

    const val LOCKED_CONTENT_HINT_REQUEST_KEY = "LOCKED_CONTENT_HINT_REQUEST_KEY"

    /**
     * New instance of the LockedContentHint fragment.
     *
     * @param iconResId Locked content icon resource ID.
     * @param textResId Locked content text resource ID.
      * @param buttonTextResId Locked content button text resource ID.
     *
     * @return The [LockedContentHint] fragment instance.
     */
    fun newInstance(
      @DrawableRes iconResId: Int,
      @StringRes textResId: Int,
      @StringRes buttonTextResId: Int = 0
    ): LockedContentHint {
      // Values go through the arguments bundle rather than fields, so they survive the fragment
      // being recreated.
      val fragment = LockedContentHint()
      val args = Bundle()
      args.putInt(ICON_RES_ID_PARAM, iconResId)
      args.putInt(TEXT_RES_ID_PARAM, textResId)
      // A button text ID of 0 means the action button is hidden.
      args.putInt(BUTTON_TEXT_RES_ID_PARAM, buttonTextResId)
      fragment.arguments = args

      return fragment
    }
  }

  /**
   * Called when the dialog is starting.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.context.setTheme(R.style.BottomSheetDialogTheme)

    return dialog
  }

  /**
   * Called to have the fragment instantiate its user interface view.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val view = inflater.inflate(R.layout.locked_content_hint, container, false)
    configureView(view)

    return view
  }

  /**
   * Configure the view.
   *
   * @param rootView The root view of the fragment.
   */
  private fun configureView(rootView: View) {
    // The fallbacks apply only when there are no arguments at all. A missing key reads as 0, which
    // hides the icon or button.
    val iconResId = arguments?.getInt(ICON_RES_ID_PARAM) ?: R.drawable.ic_journey_locked_content
    val textResId = arguments?.getInt(TEXT_RES_ID_PARAM) ?: R.string.screen_journey_locked_content_hint_text
    val buttonTextResId = arguments?.getInt(BUTTON_TEXT_RES_ID_PARAM) ?: R.string.common_continue

    rootView.findViewById<ImageView>(R.id.icon).apply {
      // An icon ID of 0 hides the icon instead of setting an empty image.
      if (iconResId == 0) {
        this.visibility = View.GONE
      } else {
        this.visibility = View.VISIBLE
        this.setImageResource(iconResId)
      }
    }

    rootView.findViewById<TextView>(R.id.message).apply {
      this.setText(textResId)
    }

    rootView.findViewById<TextView>(R.id.actionButton).apply {
      if (buttonTextResId == 0) {
        this.visibility = View.GONE
      } else {
        this.visibility = View.VISIBLE
        this.setText(buttonTextResId)
        this.setOnClickListener {
          // The result bundle is empty. Listeners on this key only learn that the button was
          // pressed.
          setFragmentResult(LOCKED_CONTENT_HINT_REQUEST_KEY, bundleOf())
          dismiss()
        }
      }
    }
  }
}
