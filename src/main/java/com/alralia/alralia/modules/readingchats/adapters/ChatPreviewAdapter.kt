/*
 * Lists chat previews for one difficulty and can play a video preview on demand. The adapter keeps
 * its own list and current difficulty. update and setCurrentDifficulty replace them and send range
 * notifications directly instead of diffing. Each ViewHolder shows a cover image and a title, a
 * percentage for started chats, a tick for completed ones and a lock for unavailable ones, all
 * judged at the current difficulty. A caller passes an ExoPlayer to playVideo, which attaches the
 * row's TextureView and starts the preview. The texture appears only once playback reports it is
 * playing, and hideTextureView detaches the listener and hides the texture.
 */
package com.alralia.alralia.modules.readingchats.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPreviewItem
import com.alralia.alralia.networking.DownloadImageTask
import kotlin.math.roundToInt

class ChatPreviewAdapter(
    private var data: List<ChatPreviewItem>,
    private var currentDifficulty: ChatDifficulty,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ChatPreviewAdapter.ViewHolder>() {
    /**
     * Every row's progress depends on the difficulty, so all current positions are marked changed.
     */
    fun setCurrentDifficulty(difficulty: ChatDifficulty) {
        currentDifficulty = difficulty
        notifyItemRangeChanged(0, data.size)
    }

    fun update(data: List<ChatPreviewItem>) {
        val oldSize = this.data.size
        this.data = data
        // Positions shared by both lists are marked changed, then the difference is inserted or
        // removed at the tail. For example, 3 old and 5 new items change positions 0 to 2 and
        // insert 2 items at position 3.
        notifyItemRangeChanged(0, minOf(oldSize, data.size))
        if (data.size > oldSize) notifyItemRangeInserted(oldSize, data.size - oldSize)
        if (data.size < oldSize) notifyItemRangeRemoved(data.size, oldSize - data.size)
    }

    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView), Player.Listener {
        private val chatPreviewLogoContainer: CardView =
            itemView.findViewById(R.id.chatPreviewLogoContainer)
        private val chatPreviewLogo: ImageView = itemView.findViewById(R.id.chatPreviewLogo)
        private val chatPreviewVideoTexture: TextureView =
            itemView.findViewById(R.id.chatPreviewVideoTexture)
        private val chatPreviewTitle: TextView = itemView.findViewById(R.id.chatPreviewTitle)
        private val chatPreviewProgress: TextView = itemView.findViewById(R.id.chatPreviewProgress)
        private val lock: View = itemView.findViewById(R.id.itemLock)
        private val completedTick: View = itemView.findViewById(R.id.completedTick)
        private var chatPreviewItem: ChatPreviewItem? = null

        fun bind(chatPreviewItem: ChatPreviewItem) {
            this.chatPreviewItem = chatPreviewItem

            chatPreviewLogoContainer.setOnClickListener {
                // The position is read at click time, so the callback gets the row's current
                // position; it can be RecyclerView.NO_POSITION while the row is being removed.
                onClick(bindingAdapterPosition)
            }

            DownloadImageTask(chatPreviewLogo).execute(chatPreviewItem.previewFirstFrame)
            chatPreviewTitle.text = chatPreviewItem.title
            if (chatPreviewItem.getIsStarted(currentDifficulty)) {
                // Quality is rounded to a whole percent, so 67.5 becomes 68, and RTL resources put
                // the percent sign first.
                val progress = chatPreviewItem.getQuality(currentDifficulty).roundToInt()
                chatPreviewProgress.text = if (itemView.resources.isRtl()) "%$progress" else "$progress%"
            } else chatPreviewProgress.text = ""
            // The progress text is visible only for completed chats, so a started but unfinished
            // chat has its text set but hidden.
            if (chatPreviewItem.getIsCompleted(currentDifficulty)) {
                completedTick.visibility = View.VISIBLE
                chatPreviewProgress.visibility = View.VISIBLE
            } else {
                completedTick.visibility = View.INVISIBLE
                chatPreviewProgress.visibility = View.INVISIBLE
            }
            if (chatPreviewItem.available) {
                lock.visibility = View.INVISIBLE
            } else {
                lock.visibility = View.VISIBLE
            }
        }

        fun playVideo(player: ExoPlayer?) {
            // Nothing happens until bind has stored an item, and a null player turns every step
            // into a no-op.
            chatPreviewItem?.let { item ->
                player?.addListener(this)
                player?.setVideoTextureView(chatPreviewVideoTexture)
                player?.setMediaItem(MediaItem.fromUri(Uri.parse(item.preview)))
                player?.prepare()
                player?.play()
            }
        }

        fun hideTextureView(player: ExoPlayer?) {
            // Removing the listener stops later playback changes from showing this row's texture
            // again.
            player?.removeListener(this)
            chatPreviewVideoTexture.visibility = View.GONE
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) chatPreviewVideoTexture.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.chat_preview_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves the holder's earlier content in place when position is outside data.
        val item = data.getOrNull(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    override fun getItemCount() = data.size
}
