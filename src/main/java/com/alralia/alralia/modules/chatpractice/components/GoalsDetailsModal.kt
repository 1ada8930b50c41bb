/*
 * Bottom sheet that lists chat goals passed in through its arguments, with a count of completed
 * goals against the total. newInstance stores the goals in a Bundle under GOALS_PARAM.
 * configureView reads them back when the view is created, fills both counters and the list, then
 * passes the root view to initializeHeightParams.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.AdaptivePeekHeightBottomSheetDialogFragment
import com.alralia.alralia.modules.chatpractice.adapters.ChatGoalsAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

class GoalsDetailsModal : AdaptivePeekHeightBottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            context.setTheme(R.style.BottomSheetDialogTheme)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.goals_details_modal, container, false)
        configureView(rootView)
        return rootView
    }

    private fun configureView(rootView: View) {
        // Missing arguments or a missing key give an empty list, so the sheet shows 0 of 0 instead
        // of failing.
        val goals = arguments?.getParcelableArrayList<ChatGoalItem>(GOALS_PARAM).orEmpty()
        val passedCount = goals.count { it.completed }
        val totalCount = goals.size

        rootView.findViewById<TextView>(R.id.passedGoalsLabel).apply {
            text = passedCount.toString()
            // When the fragment has no context, the colour step is skipped and the layout's own
            // colour stays.
            if (this@GoalsDetailsModal.context != null) {
                val color = ContextCompat.getColor(
                    requireContext(),
                    if (passedCount > 0 && passedCount == totalCount)
                        R.color.text_label01
                    else
                        R.color.text_label03
                )
                setTextColor(color)
            }
        }

        rootView.findViewById<TextView>(R.id.totalGoalsLabel).text = totalCount.toString()

        rootView.findViewById<RecyclerView>(R.id.goalsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@GoalsDetailsModal.context)
            val adapter = ChatGoalsAdapter(true).also { this.adapter = it }
            adapter.submitList(goals)
        }

        initializeHeightParams(rootView)
    }

    companion object {
        const val GOALS_PARAM = "GOALS_PARAM"
        const val TAG = "GoalsDetailsModal"
        fun newInstance(goals: List<ChatGoalItem>): GoalsDetailsModal {
            return GoalsDetailsModal().apply {
                arguments = Bundle().apply {
                    // The goals are copied into an ArrayList because that is the type the Bundle
                    // stores. The key must match the one configureView reads.
                    putParcelableArrayList(GOALS_PARAM, ArrayList(goals))
                }
            }
        }
    }
}
