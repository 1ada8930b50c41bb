/*
 * Shows content filters as RecyclerView rows, each with an image and a title, and sends the tapped
 * filter to the constructor callback. Level filters use bundled drawable and string resources.
 * Category filters load their image from a URL and show plain text. Lists passed to the
 * ListAdapter are diffed by filter id first, then by whole-value equality.
 */
package com.alralia.alralia.modules.contentfilter.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterKind
import com.alralia.alralia.networking.DownloadImageTask
import com.bumptech.glide.Glide
import android.view.View

/**
 * The click callback gets the bound ContentFilter itself, not the row position.
 */
class ContentFilterAdapter(
  private val itemClickListener: (ContentFilter) -> Unit
) : ListAdapter<ContentFilter, RecyclerView.ViewHolder>(ContentFilterDiffCallback()) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view =
        LayoutInflater.from(parent.context).inflate(R.layout.content_filter_item, parent, false)
    return ContentFilterViewHolder(view)
  }

  /**
   * The cast holds because onCreateViewHolder only ever creates ContentFilterViewHolder, so there
   * is a single view type.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    (holder as ContentFilterViewHolder).bind(item)
  }

  override fun getItemCount(): Int {
    return currentList.size
  }

  inner class ContentFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val filterImage: ImageView = itemView.findViewById(R.id.filterImage)
    private val filterText: TextView = itemView.findViewById(R.id.filterText)

    fun bind(data: ContentFilter) {
      // The listener is set again on every bind, so a recycled row reports its current item and
      // not the one it showed before.
      itemView.setOnClickListener { itemClickListener(data) }

      when (data.kind) {
        ContentFilterKind.LEVEL -> {
          // This cancels any Glide request still pending on the recycled ImageView, so a late load
          // cannot overwrite the drawable set on the next line.
          Glide.with(filterImage).clear(filterImage)
          filterImage.setImageResource(data.imageResId)
          filterText.setText(data.titleResId)
        }
        ContentFilterKind.CATEGORY -> {
          DownloadImageTask(filterImage).execute(data.imageUrl)
          filterText.text = data.titleText
        }
      }
    }
  }

  private class ContentFilterDiffCallback : DiffUtil.ItemCallback<ContentFilter>() {
    override fun areItemsTheSame(oldItem: ContentFilter, newItem: ContentFilter): Boolean {
      // Rows count as the same item when their ids match, even if other fields changed.
      return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: ContentFilter, newItem: ContentFilter): Boolean {
      // This uses ContentFilter's own equals, so a row is rebound only when that comparison fails.
      return oldItem == newItem
    }
  }
}
