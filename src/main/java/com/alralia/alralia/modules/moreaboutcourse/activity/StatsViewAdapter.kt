/*
 * Shows course statistics in a RecyclerView, one stats_recycler_row per StatsItem, each with a
 * localized label, the value as text and a GradientProgress bar. Binding sets the bar's gradient
 * right away but defers setting its progress by posting to the main thread's looper.
 */
package com.alralia.alralia.modules.moreaboutcourse.activity

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.modules.moreaboutcourse.model.StatsItem

class StatsViewAdapter(private val items: List<StatsItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class StatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val statLabel: TextView = itemView.findViewById(R.id.statLabel)
        private val statValue: TextView = itemView.findViewById(R.id.statValue)
        private val statProgress: GradientProgress = itemView.findViewById(R.id.statProgress)

        fun bind(item: StatsItem) {
            // Passing an Int to setText resolves labelId as a string resource.
            statLabel.setText(item.labelId)
            statValue.text = item.value.toString()
            statProgress.setGradientDrawable(item.gradientId)
            // After 500 ms the bar receives the item's percentage converted to Float, so 80
            // becomes 80.0f, with 2000 passed as the second argument.
            Handler(Looper.getMainLooper()).postDelayed({
                statProgress.setProgress(item.percentage.toFloat(), 2000)
            }, 500)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =  LayoutInflater.from(parent.context).inflate(R.layout.stats_recycler_row, parent, false)
        return StatsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as StatsViewHolder).bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
