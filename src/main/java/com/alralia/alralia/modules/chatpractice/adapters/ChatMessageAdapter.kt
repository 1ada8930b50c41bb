/*
 * Adapts a list of chat practice messages to a RecyclerView, choosing one of eight view types per
 * item and inflating a matching holder that is handed the adapter itself. Through that reference
 * the holders can reach the public callbacks, shared sizes, speech engine, playback speed and
 * enabled flags kept here. The attach, detach and recycle hooks drive the holders' media: loop
 * videos play on attach, pause on detach and release on recycle, while detach also stops playback
 * and re-enables the row. List updates are diffed by item id, then by full equality.
 */
package com.alralia.alralia.modules.chatpractice.adapters

import android.content.Context
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.ChatMessageGenericViewHolder
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.ChatMessageTextViewHolder
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.FreeSpeakingPartnerViewHolder
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.GoalsAchievedViewHolder
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.PictureViewHolder
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.VideoLoopViewHolder
import com.alralia.alralia.modules.chatpractice.adapters.viewholders.WatchVideoViewHolder
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed
import com.alralia.alralia.modules.chatpractice.model.ChatPhraseContentType
import com.alralia.alralia.modules.chatpractice.model.MessageViewState

/**
 * Holders receive this adapter in their constructors, so these callbacks are public for them to
 * invoke; within this class only onMessagePlaybackCompleted is called, with an adapter position.
 */
class ChatMessageAdapter(
    context: Context,
    val onAudioPlay: (Int) -> Unit,
    val onVideoClicked: (Int) -> Unit,
    val onMessagePlaybackCompleted: (Int) -> Unit,
    val onVideoPlay: () -> Unit,
    val onVideoPause: () -> Unit,
    val onFavoritesClicked: (Int) -> Unit,
    val onGrammarClicked: (Int) -> Unit,
    val onTranslationRequested: (Int) -> Unit,
    val onAutoplayItemStarted: () -> Unit,
    val onAnimationCompleted: (Int, MessageViewState) -> Unit,
    val onWatchVideoPlay: (Int) -> Unit,
    val onPlaybackSpeedChanged: (ChatMessagePlaybackSpeed) -> Unit,
    val onFreeSpeakingPartnerAudioCompleted: () -> Unit,
) : ListAdapter<ChatMessageItem, RecyclerView.ViewHolder>(
    ChatMessageDiffCallBack()
) {

    /**
     * Tag a class as implementing TranslatableChatItemViewHolder to receive an event when the
     * translation for an item is ready.
     * */
    interface TranslatableChatItemViewHolder {
        fun onTranslationReady()
    }

    /**
     * On every detach the adapter calls stopPlaying(-1), and -1 is never a valid adapter position.
     */
    interface StopPlayingChatItemViewHolder {
        fun stopPlaying(excludingIndex: Int)
    }

    /**
     * Reset to true by the adapter whenever the holder's view leaves the window.
     */
    interface EnabledStateChatItemViewHolder {
        fun setEnabledState(enabled: Boolean)
    }

    /**
     * Called on every attach, so the row re-reads its audio-only state each time it comes back on
     * screen.
     */
    interface ShowAudioOnlyChatItemViewHolder {
        fun updateShowAudioOnlyState()
    }

    /**
     * onBindViewHolder casts every holder to this type, so a holder created in onCreateViewHolder
     * that does not extend it fails with a ClassCastException at bind time.
     */
    abstract class ChatItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: ChatMessageItem)

        /**
         * Kept so the pending report can be removed from the view before a new one is posted.
         */
        private var autoplayCallback: Runnable? = null

        /**
         * With autoplay, reports the row's playback as completed after 500 ms, reading the position
         * when the delay ends, not at bind time. A report still pending from an earlier bind is
         * cancelled first, so a rebind reports once.
         */
        protected fun reportAutoplayCompleted(adapter: ChatMessageAdapter, autoplay: Boolean) {
            autoplayCallback?.let { itemView.removeCallbacks(it) }
            autoplayCallback = null
            if (!autoplay) return
            val callback = Runnable {
                autoplayCallback = null
                // Read when the delay ends because the row may have moved; it is NO_POSITION if
                // the holder was removed meanwhile, and then nothing is reported.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onMessagePlaybackCompleted(position)
                }
            }
            autoplayCallback = callback
            itemView.postDelayed(callback, 500)
        }
    }

    /**
     * Types 0 and 1 both map to the generic holder and layout, but as distinct view types
     * RecyclerView pools user and partner rows separately.
     */
    companion object {
        private const val ITEM_TYPE_USER_GENERIC_MESSAGE: Int = 0
        private const val ITEM_TYPE_PARTNER_GENERIC_MESSAGE: Int = 1
        private const val ITEM_TYPE_WATCH_VIDEO: Int = 2
        private const val ITEM_TYPE_TEXT: Int = 3
        private const val ITEM_TYPE_PICTURE: Int = 4
        private const val ITEM_TYPE_VIDEO_LOOP: Int = 5
        private const val ITEM_TYPE_GOALS_ACHIEVED: Int = 6
        private const val ITEM_TYPE_FREE_SPEAKING_PARTNER: Int = 7
    }

    /**
     * Not created here; it stays null until assigned from outside.
     */
    var textToSpeech: TextToSpeech? = null

    /**
     * Pixel sizes are computed once at construction from the given context.
     */
    val dp12 = UIHelper.dip2px(context, 12f)
    val dp16 = UIHelper.dip2px(context, 16f)
    val dp40 = UIHelper.dip2px(context, 40f)
    val dp64 = UIHelper.dip2px(context, 64f)
    val dp74 = UIHelper.dip2px(context, 74f)
    val dp88 = UIHelper.dip2px(context, 88f)
    val dp96 = UIHelper.dip2px(context, 96f)
    val dp160 = UIHelper.dip2px(context, 160f)

    /**
     * The user check comes first, so a user phrase gets type 0 whatever its content type; a
     * partner item whose content type matches none of the listed ones falls to type 1. For
     * example, a user item with PICTURE content returns 0, and a partner one returns 4.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getCurrentList()[position]
        return if (item.isUserPhrase) {
            ITEM_TYPE_USER_GENERIC_MESSAGE
        } else if (item.contentType == ChatPhraseContentType.WATCH_VIDEO) {
            ITEM_TYPE_WATCH_VIDEO
        } else if (item.contentType == ChatPhraseContentType.TEXT) {
            ITEM_TYPE_TEXT
        } else if (item.contentType == ChatPhraseContentType.PICTURE) {
            ITEM_TYPE_PICTURE
        } else if (item.contentType == ChatPhraseContentType.VIDEO_LOOP) {
            ITEM_TYPE_VIDEO_LOOP
        } else if (item.contentType == ChatPhraseContentType.GOALS_ACHIEVED) {
            ITEM_TYPE_GOALS_ACHIEVED
        } else if (item.contentType == ChatPhraseContentType.FREE_SPEAKING) {
            ITEM_TYPE_FREE_SPEAKING_PARTNER
        } else {
            ITEM_TYPE_PARTNER_GENERIC_MESSAGE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every branch of the when assigns it, including else, so it is always initialised before
        // the return.
        lateinit var holder: RecyclerView.ViewHolder
        when (viewType) {
            ITEM_TYPE_WATCH_VIDEO -> {
                holder = WatchVideoViewHolder(inflater.inflate(
                    R.layout.chat_watch_video_item, parent, false
                ), this)
            }
            ITEM_TYPE_TEXT -> {
                holder = ChatMessageTextViewHolder(inflater.inflate(
                    R.layout.chat_message_text_item, parent, false
                ), this)
            }
            ITEM_TYPE_PICTURE -> {
                holder = PictureViewHolder(inflater.inflate(
                    R.layout.chat_picture_item, parent, false
                ), this)
            }
            ITEM_TYPE_VIDEO_LOOP -> {
                holder = VideoLoopViewHolder(inflater.inflate(
                    R.layout.chat_video_loop_item, parent, false
                ), this)
            }
            ITEM_TYPE_GOALS_ACHIEVED -> {
                holder = GoalsAchievedViewHolder(inflater.inflate(
                    R.layout.chat_goals_achieved_item, parent, false
                ), this)
            }
            ITEM_TYPE_FREE_SPEAKING_PARTNER -> {
                holder = FreeSpeakingPartnerViewHolder(inflater.inflate(
                    R.layout.chat_free_speaking_partner_message, parent, false
                ), this)
            }
            // User and partner generic messages, and any other type
            else -> {
                // Both generic types, and any unknown type, inflate this layout.
                holder = ChatMessageGenericViewHolder(inflater.inflate(
                    R.layout.chat_message_generic_item, parent, false
                ), this)
            }
        }
        return holder
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Every holder built in onCreateViewHolder is passed straight to bind with the item at
        // this position.
        holder as ChatItemViewHolder
        holder.bind(getItem(position))
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A generic row still playing video as it leaves the window reports completion on a later
        // pass of the view's message queue; the position is read only when that posted task runs.
        if (holder is ChatMessageGenericViewHolder && holder.isPlayingVideo) {
            holder.itemView.post {
                onMessagePlaybackCompleted(holder.bindingAdapterPosition)
            }
        }

        // Audio is stopped, loop video paused and the row re-enabled on every detach, so a row
        // never returns on screen disabled or still playing.
        if (holder is StopPlayingChatItemViewHolder) {
            holder.stopPlaying(-1)
        }
        if (holder is VideoLoopViewHolder) {
            holder.pauseVideo()
        }
        if (holder is EnabledStateChatItemViewHolder) {
            holder.setEnabledState(true)
        }
    }

    /**
     * Mirrors the detach step: a loop video paused on detach resumes when its view is shown again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is VideoLoopViewHolder) {
            holder.playVideo()
        }
        if (holder is ShowAudioOnlyChatItemViewHolder) {
            holder.updateShowAudioOnlyState()
        }
    }

    /**
     * Detach only pauses, while recycle calls releaseResources, so a view scrolled back into sight
     * before recycling can resume playing.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is VideoLoopViewHolder) {
            holder.releaseResources()
        } else if (holder is PictureViewHolder) {
            holder.releaseResources()
        }
    }

    /**
     * False while any item in the current list has autoplay set, whatever isEnabled says;
     * otherwise it returns isEnabled. With isEnabled true and one autoplay item the result is
     * false; an empty list yields isEnabled.
     */
    val interactionsEnabled: Boolean
        get() {
            if (getCurrentList().any { it.autoplay }) {
                return false
            }
            return isEnabled
        }

    var isEnabled = true


    /**
     * The same id marks the same message, so an item moved in the list is animated as a move;
     * differing contents under one id make the row rebind in place.
     */
    private class ChatMessageDiffCallBack : DiffUtil.ItemCallback<ChatMessageItem>() {

        override fun areItemsTheSame(
            oldItem: ChatMessageItem,
            newItem: ChatMessageItem
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ChatMessageItem,
            newItem: ChatMessageItem
        ): Boolean {
            return oldItem ==  newItem
        }
    }

    /**
     * Starts at NORMAL; this class never changes it itself.
     */
    var currentPlaybackSpeed = ChatMessagePlaybackSpeed.NORMAL

    /**
     * Scans the whole current list on each read and is true when at least one item is in the
     * LARGE_VIDEO_PLAYER state.
     */
    val hasMaximizedVideos: Boolean
        get() {
            return getCurrentList().any { it.currentState ==  MessageViewState.LARGE_VIDEO_PLAYER }
        }
}
