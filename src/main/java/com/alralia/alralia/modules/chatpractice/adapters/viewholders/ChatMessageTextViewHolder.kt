/*
 * Binds one text chat message row: it shows the message text and its translation, loads an
 * optional cover image, and shows or hides the favorites and translate buttons. Padding, image
 * alignment and minimum text widths all depend on which of these parts are present. Clicks and
 * touches go through only while the adapter's interactionsEnabled is true. The translate button
 * swaps the message for its translation just for as long as it is held down. bind stores the item
 * first because hasVisibleButtons reads it. bind ends by applying the adapter's enabled state and
 * reporting autoplay.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.networking.DownloadImageTask

class ChatMessageTextViewHolder(
    itemView: View,
    private val adapter: ChatMessageAdapter
) : ChatMessageAdapter.ChatItemViewHolder(itemView), ChatMessageAdapter.EnabledStateChatItemViewHolder {
    /**
     * Null until the first bind, and hasVisibleButtons reads false while it is null.
     */
    private var item: ChatMessageItem? = null
    private val textMessageContainer: View =
        itemView.findViewById(R.id.textMessageContainer)
    private val messageTextView: TextView =
        itemView.findViewById(R.id.messageTextView)
    private val translationTextView: TextView =
        itemView.findViewById(R.id.translationTextView)
    private val messageImage: ImageView =
        itemView.findViewById(R.id.messageImage)
    private val messageImageContainer: View =
        itemView.findViewById(R.id.messageImageContainer)
    private val favoritesButton: ImageButton =
        itemView.findViewById(R.id.favoritesButton)
    private val translateButton: ImageButton =
        itemView.findViewById(R.id.translateButton)

    init {
        favoritesButton.apply {
            setOnClickListener {
                if (adapter.interactionsEnabled) {
                    // Passes the holder's current position, not the stored item, so the adapter
                    // decides which message was tapped.
                    adapter.onFavoritesClicked(bindingAdapterPosition)
                }
            }
        }
        translateButton.apply {
            // Only ACTION_DOWN is gated on interactionsEnabled. UP and CANCEL always restore the
            // original text, so a press that began before interactions were disabled still ends
            // showing the message.
            setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN && adapter.interactionsEnabled) {
                    messageTextView.visibility = View.GONE
                    translationTextView.visibility = View.VISIBLE
                } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    messageTextView.visibility = View.VISIBLE
                    translationTextView.visibility = View.GONE
                }
                // Returning the button's own onTouchEvent result keeps its normal press and click
                // handling.
                v.onTouchEvent(event)
            }
        }
    }

    override fun bind(item: ChatMessageItem) {
        this.item = item

        messageTextView.text = item.text
        translationTextView.text = item.translation
        if (item.coverImage.isNotEmpty()) {
            DownloadImageTask(messageImage).execute(item.coverImage, false)
            messageImageContainer.visibility = View.VISIBLE
            (messageImageContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                // For example, an image with a translation or favorites gets bias 1f and sits at
                // the end; an image alone gets 0f.
                horizontalBias = if (item.translation.isNotEmpty() || item.showFavorites) 1f else 0f
                messageImageContainer.layoutParams = this
            }
        } else {
            // Clears any image left over from the item this recycled holder showed before.
            messageImage.setImageResource(R.color.transparent)
            messageImageContainer.visibility = View.GONE
            (messageImageContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                horizontalBias = 1f
                messageImageContainer.layoutParams = this
            }
        }
        translateButton.visibility = if (item.translation.isEmpty()) View.GONE else View.VISIBLE
        favoritesButton.visibility = if (!item.showFavorites) View.GONE else View.VISIBLE

        textMessageContainer.setBackgroundResource(item.partnerMessageTheme.backgroundRes)
        // Bottom padding is 64dp when hasVisibleButtons is true and 16dp otherwise; this relies on
        // this.item having been set at the start of bind.
        textMessageContainer.setPadding(
            textMessageContainer.paddingLeft,
            textMessageContainer.paddingTop,
            textMessageContainer.paddingRight,
            if (hasVisibleButtons) adapter.dp64 else adapter.dp16
        )

        // Favorites plus a translation gives 160dp; every other case gives 96dp.
        val minimumWidth = if (item.showFavorites) {
            if (item.translation.isNotEmpty()) adapter.dp160 else adapter.dp96
        } else {
            adapter.dp96
        }
        messageTextView.minimumWidth = minimumWidth
        translationTextView.minimumWidth = minimumWidth

        setEnabledState(adapter.isEnabled)
        reportAutoplayCompleted(adapter, item.autoplay)
    }

    /**
     * A cover image alone also counts here, which gives image rows the larger bottom padding.
     */
    private val hasVisibleButtons: Boolean
        get() = item?.showFavorites == true ||
                !item?.translation.isNullOrEmpty() ||
                !item?.coverImage.isNullOrEmpty()

    override fun setEnabledState(enabled: Boolean) {
        // Dims both buttons to 0.5 alpha when enabled and 0.25 when disabled.
        favoritesButton.alpha = if (enabled) 0.5f else 0.25f
        translateButton.alpha = if (enabled) 0.5f else 0.25f
    }
}
