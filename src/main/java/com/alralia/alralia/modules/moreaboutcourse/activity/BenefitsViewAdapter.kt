/*
 * Feeds a list of Benefit models into a RecyclerView, inflating one benefit_recycle_row per item.
 * Each bound row shows the benefit's description as text and starts a DownloadImageTask that loads
 * the benefit's image into the row's ImageView.
 */
package com.alralia.alralia.modules.moreaboutcourse.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.episodes.Benefit

class BenefitsViewAdapter(private val items: List<Benefit>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class BenefitsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val benefitImage: ImageView = itemView.findViewById(R.id.benefitImage)
        private val benefitText: TextView = itemView.findViewById(R.id.benefitText)

        fun bind(model: Benefit) {
            benefitText.text = model.description
            // A fresh task is started on each bind, so a reused row downloads the image of the
            // item it is now bound to.
            DownloadImageTask(benefitImage).execute(model.image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =  LayoutInflater.from(parent.context).inflate(R.layout.benefit_recycle_row, parent, false)
        return BenefitsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BenefitsViewHolder).bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
