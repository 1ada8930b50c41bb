/*
 * Shows achieved chat goals as a stack of short-lived notices that fade in and stay five seconds
 * or until tapped, then fade out and leave the list. New goals go into currentList, and each
 * change submits a fresh copy to a ListAdapter that diffs rows by goal id. Each view holder owns
 * its row's fade animations and removal timer. It reports back through the onRemove callback to
 * removeNotification, which edits currentList and resubmits.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GoalsAchievedNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    private val adapter: GoalsAchievedNotificationAdapter
    /**
     * Backing list the adapter never holds. Only mapped copies are submitted, so edits here never
     * change a list the differ is still comparing against.
     */
    private val currentList = mutableListOf<ChatGoalItem>()
    /**
     * Runs on the main thread because its work touches the adapter. SupervisorJob keeps one failed
     * launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        LayoutInflater.from(context).inflate(R.layout.goals_achieved_notification_view, this, true)
        recyclerView = findViewById(R.id.recyclerView)

        recyclerView.itemAnimator = null // Items fade in and out on their own
        // With reverseLayout, adapter index 0 is drawn at the bottom, so the newest goal, inserted
        // at index 0, appears lowest.
        val layoutManager = LinearLayoutManager(context).apply {
            reverseLayout = true // Bottom-to-top order
            stackFromEnd = true // Stack from bottom
        }
        recyclerView.layoutManager = layoutManager
        // A row's fade-out ends by calling back here, so a goal leaves the list only after its
        // animation finishes.
        adapter = GoalsAchievedNotificationAdapter { goal ->
            removeNotification(goal)
        }
        recyclerView.adapter = adapter
    }

    /**
     * Returns at once and adds the goals later, one at a time. With three goals and the default
     * 300 ms, they appear at 0, 300 and 600 ms.
     */
    fun addNotifications(goals: List<ChatGoalItem>, delayMillis: Long = 300) {
        scope.launch {
            for (goal in goals) {
                addNotification(goal)
                delay(delayMillis)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any staggered batch still running. Launches into this cancelled scope afterwards
        // won't run their bodies.
        scope.cancel()
    }

    fun addNotification(goal: ChatGoalItem) {
        currentList.add(0, goal) // Add at top
        // ListAdapter ignores a submit of the list instance it already holds, so passing
        // currentList itself would skip the diff.
        adapter.submitList(currentList.map { it.copy() })

    }

    private fun removeNotification(goal: ChatGoalItem) {
        // Matching uses equality. If the same goal was added twice, remove drops the first match,
        // which is the newest because additions go to index 0.
        if (currentList.contains(goal)) {
            currentList.remove(goal)
            adapter.submitList(currentList.map { it.copy() })
        }
    }

    private class GoalsAchievedNotificationAdapter(
        private val onRemove: (ChatGoalItem) -> Unit
    ) : ListAdapter<ChatGoalItem, GoalsAchievedNotificationAdapter.ViewHolder>(DiffCallback()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.goal_achieved_notification_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val goal = getItem(position)
            holder.bind(goal)
        }

        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            // Clears the pending auto-removal so a holder reused for another row doesn't fire the
            // old goal's timer.
            holder.cancelTimer()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val goalText: TextView = itemView.findViewById(R.id.goalText)

            /**
             * Handler holding the pending auto-removal for the bound goal; a new one is created on
             * every bind.
             */
            private var timer: Handler? = null

            fun bind(goal: ChatGoalItem) {
                val context = itemView.context ?: return
                goalText.text = goal.getFormattedText(context)

                itemView.apply {
                    alpha = 0f
                    // Cancelling first stops a fade still running from an earlier binding from
                    // overriding this fade-in.
                    animate().cancel()
                    animate()
                        .alpha(1f)
                        .setDuration(300)
                        .withLayer()
                        .start()
                }

                // Setup click listener for immediate removal
                itemView.setOnClickListener {
                    it.performHapticFeedback()
                    // The timer is cleared so the tap and the timeout don't both start a fade-out.
                    timer?.removeCallbacksAndMessages(null)
                    animateAndRemove(goal)
                }

                // Setup 5-second timer for auto-removal
                timer?.removeCallbacksAndMessages(null) // Cancel any previous timer
                timer = Handler(Looper.getMainLooper())
                // An untapped notice starts fading after 5000 ms and fades for 300 ms, so it
                // leaves the list about 5.3 s after binding.
                timer?.postDelayed({
                    animateAndRemove(goal)
                }, 5000)
            }

            private fun animateAndRemove(goal: ChatGoalItem) {
                itemView.animate().cancel()
                itemView.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        // Removal waits for the fade to end, then removeNotification submits the
                        // list without this goal.
                        onRemove(goal)
                    }
                    .withLayer()
                    .start()
            }

            fun cancelTimer() {
                timer?.removeCallbacksAndMessages(null)
            }
        }

        private class DiffCallback : DiffUtil.ItemCallback<ChatGoalItem>() {
            override fun areItemsTheSame(oldItem: ChatGoalItem, newItem: ChatGoalItem): Boolean {
                // Same goal when the ids match
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ChatGoalItem, newItem: ChatGoalItem): Boolean {
                // Compare all fields so the UI updates correctly
                return oldItem == newItem
            }

        }
    }
}
