/*
 * Bottom sheet that shows a slowly spinning star image and a continue button, and reports the tap
 * to its caller through the fragment result API. newInstance stores a Source in the arguments.
 * configureView reads it back and returns it in the result bundle under CONTINUE_RESULT_KEY, so
 * the listener learns which source opened the sheet. The rotation animator starts when the view is
 * built and is cancelled in onDestroyView.
 */
package com.alralia.alralia.modules.main.components

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.services.analytics.mixpanel.model.Source

class GiftForYouModal : BottomSheetDialogFragment() {
    private var rotationAnimator: ObjectAnimator? = null

    companion object {
        const val CONTINUE_RESULT_KEY = "CONTINUE_RESULT_KEY"
        const val ACTIVITY_SOURCE_PARAM = "ACTIVITY_SOURCE_PARAM"
        const val TAG = "GiftForYouModal"

        fun newInstance(source: Source): GiftForYouModal {
            val fragment = GiftForYouModal()
            fragment.arguments = Bundle().apply {
                putSerializable(ACTIVITY_SOURCE_PARAM, source)
            }
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.gift_for_you_modal, container, false)
        configureView(view)
        return view
    }

    private fun configureView(rootView: View) {
        // Falls back to Source.UNKNOWN when the arguments are missing or hold no Source, for
        // example if the fragment was created without newInstance.
        val source = arguments?.getSerializable(ACTIVITY_SOURCE_PARAM) as? Source ?: Source.UNKNOWN

        rotationAnimator = ObjectAnimator.ofFloat(rootView.findViewById<ImageView>(R.id.starImage), View.ROTATION, 0f, 360f).apply {
            // One full 0 to 360 degree turn takes 30 seconds and repeats forever at constant
            // speed, so it has to be cancelled explicitly when the view goes away.
            duration = 30000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }

        val continueButton: Button = rootView.findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            // Passes on the same source that was given to newInstance, then the sheet closes
            // itself.
            setFragmentResult(
                CONTINUE_RESULT_KEY,
                bundleOf(ACTIVITY_SOURCE_PARAM to source)
            )
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rotationAnimator?.cancel()
    }
}
