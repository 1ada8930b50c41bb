/*
 * Lets the user pick one of three EnglishLevel values in a bottom sheet, each row paired with a
 * tick image. The level given to newInstance arrives through the arguments and is ticked when the
 * view is built. Tapping a row posts that level as a fragment result under DIFFICULTY_REQUEST_KEY,
 * moves the tick and dismisses. Closing the sheet without a tap posts nothing.
 */
package com.alralia.alralia.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

class DifficultySelector : BottomSheetDialogFragment() {
    /**
     * Placeholder until configureView overwrites it from the arguments.
     */
    private var selectedDifficulty: EnglishLevel = EnglishLevel.INTERMEDIATE
    private lateinit var difficultyBeginnerButton: View
    private lateinit var difficultyIntermediateButton: View
    private lateinit var difficultyAdvancedButton: View
    private lateinit var difficultyBeginnerTick: ImageView
    private lateinit var difficultyIntermediateTick: ImageView
    private lateinit var difficultyAdvancedTick: ImageView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.context!!.setTheme(R.style.BottomSheetDialogTheme)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.difficulty_selector, container, false)
        configureView(rootView)
        return rootView
    }

    private fun configureView(rootView: View) {
        // The safe cast turns missing arguments or a value of another type into null, so the
        // preselected level falls back to INTERMEDIATE.
        selectedDifficulty = arguments?.getSerializable(DIFFICULTY_PARAM) as? EnglishLevel ?: EnglishLevel.INTERMEDIATE
        difficultyBeginnerButton = rootView.findViewById(R.id.difficultyBeginnerButton)
        difficultyBeginnerButton.setOnClickListener {
            selectDifficulty(EnglishLevel.BEGINNER)
        }
        difficultyIntermediateButton = rootView.findViewById(R.id.difficultyIntermediateButton)
        difficultyIntermediateButton.setOnClickListener {
            selectDifficulty(EnglishLevel.INTERMEDIATE)
        }
        difficultyAdvancedButton = rootView.findViewById(R.id.difficultyAdvancedButton)
        difficultyAdvancedButton.setOnClickListener {
            selectDifficulty(EnglishLevel.ADVANCED)
        }
        // All three tick views must be bound before showCurrentDifficulty runs, because it touches
        // every one of these lateinit fields and would throw on an unbound one.
        difficultyBeginnerTick = rootView.findViewById(R.id.difficultyBeginnerTick)
        difficultyIntermediateTick = rootView.findViewById(R.id.difficultyIntermediateTick)
        difficultyAdvancedTick = rootView.findViewById(R.id.difficultyAdvancedTick)
        showCurrentDifficulty()
    }

    private fun selectDifficulty(difficulty: EnglishLevel) {
        selectedDifficulty = difficulty
        // The result reuses DIFFICULTY_PARAM, the argument key, as its bundle key, so the caller
        // reads the chosen level back as a Serializable. It is posted before dismiss so the
        // listener gets it even though the sheet closes right away.
        setFragmentResult(DIFFICULTY_REQUEST_KEY, bundleOf(
            DIFFICULTY_PARAM to difficulty
        ))
        showCurrentDifficulty()
        dismiss()
    }

    private fun showCurrentDifficulty() {
        // Hide all ticks
        difficultyBeginnerTick.setImageResource(R.color.transparent)
        difficultyIntermediateTick.setImageResource(R.color.transparent)
        difficultyAdvancedTick.setImageResource(R.color.transparent)
        // Show tick only for the current difficulty level
        val tickToShow = when (selectedDifficulty) {
            EnglishLevel.BEGINNER -> difficultyBeginnerTick
            EnglishLevel.INTERMEDIATE -> difficultyIntermediateTick
            EnglishLevel.ADVANCED -> difficultyAdvancedTick
        }
        tickToShow.setImageResource(R.drawable.yellow_tick)
    }

    companion object {
        const val TAG = "DifficultySelector"
        const val DIFFICULTY_REQUEST_KEY = "DIFFICULTY_REQUEST_KEY"
        const val DIFFICULTY_PARAM = "DIFFICULTY_PARAM"

        /**
         * For example, newInstance(EnglishLevel.BEGINNER) opens with the beginner tick shown.
         */
        fun newInstance(difficulty: EnglishLevel) =
            DifficultySelector().apply {
                arguments = Bundle().apply(fun Bundle.() {
                    putSerializable(DIFFICULTY_PARAM, difficulty)
                })
            }
    }
}
