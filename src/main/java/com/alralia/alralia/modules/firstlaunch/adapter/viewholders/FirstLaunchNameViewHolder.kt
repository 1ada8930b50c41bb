/*
 * Runs the name-entry page of the first-launch pager by keeping the bound FirstLaunchPageItem's
 * textValue in step with an EditText. Each trimmed edit goes to the parent adapter through
 * onNameChanged, and pressing Done with more than one non-blank character calls onNameEntered.
 * initialize re-reports the stored name and opens the soft keyboard. onKeyboardStateChanged
 * rearranges the title and input constraints after the next layout pass.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem

class FirstLaunchNameViewHolder(
  itemView: View,
  private val parentAdapter: FirstLaunchPageAdapter
): FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {
  private val nameInput: EditText = itemView.findViewById(R.id.nameInput)
  private val titleTextView: View = itemView.findViewById(R.id.titleTextView)
  private val nameInputBackground: View = itemView.findViewById(R.id.nameInputBackground)
  /**
   * Set by bind and null until then, so edits made before binding still reach the adapter but are
   * not stored.
   */
  private var item: FirstLaunchPageItem? = null

  init {
    // Returning true consumes the action, so Done on text such as " A " (trimmed length 1) does
    // nothing; returning false after onNameEntered lets the default Done handling run.
    nameInput.setOnEditorActionListener { v, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_DONE && nameInput.text.trim().length > 1) {
        parentAdapter.onNameEntered()
        return@setOnEditorActionListener false
      }
      true
    }
    nameInput.addTextChangedListener(object: TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = (s ?: "").trim().toString()
        item?.textValue = text
        parentAdapter.onNameChanged(text)
      }
      override fun afterTextChanged(s: Editable?) {}
    })
  }

  override fun bind(item: FirstLaunchPageItem) {
    // Assigned before setText because setText fires onTextChanged, which writes back into this
    // item and reports the name to the adapter.
    this.item = item
    nameInput.setText(item.textValue)
  }

  fun initialize() {
    parentAdapter.onNameChanged(item?.textValue ?: "")
    val context = itemView.context ?: return
    nameInput.isFocusable = true
    nameInput.isFocusableInTouchMode = true
    // Deferred with post so the focus and keyboard requests run after the view is attached and
    // laid out.
    nameInput.post {
      nameInput.requestFocus()
      val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  fun onKeyboardStateChanged(visible: Boolean) {
    // The listener removes itself on its first callback, so the constraints change once, after the
    // view has its new height.
    itemView.addOnLayoutChangeListener(
      object: View.OnLayoutChangeListener {
        override fun onLayoutChange(
          v: View,
          left: Int,
          top: Int,
          right: Int,
          bottom: Int,
          oldLeft: Int,
          oldTop: Int,
          oldRight: Int,
          oldBottom: Int
        ) {
          v.removeOnLayoutChangeListener(this)
          val density = Resources.getSystem().displayMetrics.density
          val smallTitleMargin = (42 * density).toInt()
          val smallInputMargin = (48 * density).toInt()
          val bigInputMargin = (96 * density).toInt()
          // Compact layout only when the keyboard is shown and the page is under 440dp; at density
          // 2.0 a 700px page is below 880px, so the title is pinned above the input and the input
          // to the parent bottom.
          if (visible && itemView.height < (440 * density).toInt()) {
            (titleTextView.layoutParams as ConstraintLayout.LayoutParams).apply {
              topMargin = smallTitleMargin
              bottomToTop = R.id.nameInputBackground
            }.also { titleTextView.layoutParams = it }
            (nameInputBackground.layoutParams as ConstraintLayout.LayoutParams).apply {
              topMargin = 0
              bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }.also { nameInputBackground.layoutParams = it }
          } else {
            (titleTextView.layoutParams as ConstraintLayout.LayoutParams).apply {
              topMargin = bigInputMargin
              bottomToTop = ConstraintLayout.LayoutParams.UNSET
            }.also { titleTextView.layoutParams = it }
            (nameInputBackground.layoutParams as ConstraintLayout.LayoutParams).apply {
              topMargin = smallInputMargin
              bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }.also { nameInputBackground.layoutParams = it }
          }
        }
      }
    )
  }
}
