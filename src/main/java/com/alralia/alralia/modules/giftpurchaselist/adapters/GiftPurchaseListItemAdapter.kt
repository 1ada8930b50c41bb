/*
 * Renders gift purchases as rows through a ListAdapter, which diffs each submitted list on a
 * background thread using ItemDiffCallBack. Rows count as the same purchase when their codes
 * match, and they are redrawn when the purchases differ by equality. Each row shows the period,
 * the activation state and the code, and a share tap calls onShareClicked with that row's
 * purchase.
 */
package com.alralia.alralia.modules.giftpurchaselist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.networking.model.gift.GiftPurchase

class GiftPurchaseListItemAdapter(
  private val onShareClicked: (GiftPurchase) -> Unit,
) : ListAdapter<GiftPurchase, RecyclerView.ViewHolder>(ItemDiffCallBack()) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(
        R.layout.gift_purchase_list_item,
        parent,
        false,
      )
    return GiftPurchaseItemViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only builds GiftPurchaseItemViewHolder.
    val item = getItem(position)
    (holder as GiftPurchaseItemViewHolder).bind(item)
  }

  private inner class GiftPurchaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val topLineView = itemView.findViewById<View>(R.id.topLineView)
    private val periodText = itemView.findViewById<TextView>(R.id.periodText)
    private val activatedText = itemView.findViewById<TextView>(R.id.activatedText)
    private val shareButton = itemView.findViewById<View>(R.id.shareButton)
    private val activationCodeText = itemView.findViewById<TextView>(R.id.activationCodeText)

    fun bind(item: GiftPurchase) {
      val context = itemView.context ?: return

      // The top line shows only above the first row.
      topLineView.visibility = if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE

      val period = context.resources.getQuantityString(
        R.plurals.common_plural_months,
        item.totalMonths,
        item.totalMonths,
      )
      periodText.text = period

      // Activated gifts get a muted label and no share button; unactivated ones get a green label
      // and a share button.
      if (item.activated) {
        activatedText.setText(R.string.screen_purchased_gifts_activated)
        activatedText.setTextColor(ContextCompat.getColor(context, R.color.text_label03))
      } else {
        activatedText.setText(R.string.screen_purchased_gifts_not_activated)
        activatedText.setTextColor(ContextCompat.getColor(context, R.color.warnings_green))
      }

      // The listener is reset on every bind, so a recycled row shares the purchase it now shows.
      shareButton.setOnClickListener {
        onShareClicked(item)
      }
      shareButton.visibility = if (item.activated) View.GONE else View.VISIBLE

      activationCodeText.text = item.code
    }
  }

  private class ItemDiffCallBack : DiffUtil.ItemCallback<GiftPurchase>() {
    override fun areItemsTheSame(oldItem: GiftPurchase, newItem: GiftPurchase): Boolean {
      // The code serves as the identity of a purchase, so two entries with one code are treated as
      // one item.
      return oldItem.code == newItem.code
    }

    override fun areContentsTheSame(oldItem: GiftPurchase, newItem: GiftPurchase): Boolean {
      return oldItem == newItem
    }
  }
}
