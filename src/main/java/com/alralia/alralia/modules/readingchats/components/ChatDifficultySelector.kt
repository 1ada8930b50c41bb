/*
 * Shows a bottom sheet where the user picks one of four chat difficulty levels. The caller builds
 * it with newInstance, passing the current level, and configureView reads that level back from the
 * arguments when the view is created. Tapping a row stores the new level, posts it as a fragment
 * result under DIFFICULTY_REQUEST_KEY with DIFFICULTY_PARAM as the bundle key, then dismisses the
 * sheet. One yellow tick marks the chosen level: showCurrentDifficulty clears all four tick
 * images, then sets the one that matches selectedDifficulty.
 */
package com.alralia.alralia.modules.readingchats.components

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
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty

class ChatDifficultySelector : BottomSheetDialogFragment() {

    /**
     * Starts at INTERMEDIATE until configureView replaces it with the level passed in the
     * arguments.
     */
    private var selectedDifficulty = ChatDifficulty.INTERMEDIATE

    /**
     * Row and tick views are lateinit and are assigned only in configureView, so
     * showCurrentDifficulty must not run before the view exists.
     */
    private lateinit var difficultyBeginnerButton: View
    private lateinit var difficultyIntermediateButton: View
    private lateinit var difficultyAdvancedButton: View
    private lateinit var difficultyGuidedButton: View

    private lateinit var difficultyBeginnerTick: ImageView
    private lateinit var difficultyIntermediateTick: ImageView
    private lateinit var difficultyAdvancedTick: ImageView
    private lateinit var difficultyGuidedTick: ImageView

    companion object {
        const val TAG = "ChatDifficultySelector"
        const val DIFFICULTY_REQUEST_KEY = "DIFFICULTY_REQUEST_KEY"
        const val DIFFICULTY_PARAM = "DIFFICULTY_PARAM"

        /**
         * Passes the level through the fragment arguments rather than a constructor, so the
         * fragment manager can rebuild the sheet with the same arguments.
         */
        fun newInstance(difficulty: ChatDifficulty): ChatDifficultySelector {
            val dialog = ChatDifficultySelector()
            val args = Bundle()
            args.putSerializable(DIFFICULTY_PARAM, difficulty)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sets the bottom sheet theme on the dialog's context before the dialog is handed back.
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.chat_difficulty_selector, container, false)
        configureView(view)
        return view
    }

    private fun configureView(rootView: View) {
        // Falls back to INTERMEDIATE if there are no arguments or the stored value is not a
        // ChatDifficulty, for example when the sheet is built without newInstance.
        selectedDifficulty = arguments?.getSerializable(DIFFICULTY_PARAM) as? ChatDifficulty ?: ChatDifficulty.INTERMEDIATE

        difficultyBeginnerButton = rootView.findViewById(R.id.difficultyBeginnerButton)
        difficultyBeginnerButton.setOnClickListener {
            selectDifficulty(ChatDifficulty.BEGINNER)
        }

        difficultyIntermediateButton = rootView.findViewById(R.id.difficultyIntermediateButton)
        difficultyIntermediateButton.setOnClickListener {
            selectDifficulty(ChatDifficulty.INTERMEDIATE)
        }

        difficultyAdvancedButton = rootView.findViewById(R.id.difficultyAdvancedButton)
        difficultyAdvancedButton.setOnClickListener {
            selectDifficulty(ChatDifficulty.ADVANCED)
        }

        difficultyGuidedButton = rootView.findViewById(R.id.difficultyGuidedButton)
        difficultyGuidedButton.setOnClickListener {
            selectDifficulty(ChatDifficulty.GUIDED_SPEAKING)
        }

        difficultyBeginnerTick = rootView.findViewById(R.id.difficultyBeginnerTick)
        difficultyIntermediateTick = rootView.findViewById(R.id.difficultyIntermediateTick)
        difficultyAdvancedTick = rootView.findViewById(R.id.difficultyAdvancedTick)
        difficultyGuidedTick = rootView.findViewById(R.id.difficultyGuidedTick)

        // Runs last because it touches all four tick views, which are found only in the lines
        // above.
        showCurrentDifficulty()
    }

    private fun selectDifficulty(difficulty: ChatDifficulty) {
        selectedDifficulty = difficulty
        // Sent before dismiss, so any listener registered under DIFFICULTY_REQUEST_KEY gets the
        // level; the result reuses DIFFICULTY_PARAM as its bundle key.
        setFragmentResult(DIFFICULTY_REQUEST_KEY, bundleOf(DIFFICULTY_PARAM to difficulty))
        showCurrentDifficulty()
        dismiss()
    }

    private fun showCurrentDifficulty() {
        // Clears every tick first, so moving from BEGINNER to ADVANCED leaves no stale tick on the
        // beginner row.
        difficultyBeginnerTick.setImageResource(R.color.transparent)
        difficultyIntermediateTick.setImageResource(R.color.transparent)
        difficultyAdvancedTick.setImageResource(R.color.transparent)
        difficultyGuidedTick.setImageResource(R.color.transparent)

        // This when is used as a value and has no else branch, so adding a ChatDifficulty constant
        // fails to compile until a tick view is mapped here.
        val selectedTickView = when (selectedDifficulty) {
            ChatDifficulty.BEGINNER -> difficultyBeginnerTick
            ChatDifficulty.INTERMEDIATE -> difficultyIntermediateTick
            ChatDifficulty.ADVANCED -> difficultyAdvancedTick
            ChatDifficulty.GUIDED_SPEAKING -> difficultyGuidedTick
        }

        selectedTickView.setImageResource(R.drawable.yellow_tick)
    }
}
