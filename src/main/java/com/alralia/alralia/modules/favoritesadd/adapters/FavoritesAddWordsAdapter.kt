/*
 * Binds a fixed list of word items into cards inflated from one card layout. Each card shows the
 * word, then either its translation or its description, depending on a flag fixed when the adapter
 * is built, plus play/stop buttons and a bookmark animation for added words. Every holder's play
 * and stop buttons call the same two adapter-wide callbacks with no position, so the caller must
 * track which card is current. Binding always resets a card to the play button, and showStopButton
 * and setViewState can switch a holder's state later without rebinding.
 */
package com.alralia.alralia.modules.favoritesadd.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alralia.alralia.R
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordItem

class FavoritesAddWordsAdapter(
    private val items: List<FavoritesWordItem>,
    private val showTranslation: Boolean,
    private val onPlayClicked: () -> Unit,
    private val onStopClicked: () -> Unit
) : RecyclerView.Adapter<FavoritesAddWordsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.favorites_add_item_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val addWordAnimation: LottieAnimationView =
            rootView.findViewById(R.id.bookmarkAnimation)
        private val wordButtonPlay: View = rootView.findViewById(R.id.buttonPlay)
        private val wordButtonStop: View = rootView.findViewById(R.id.buttonStop)
        private val wordTextView: TextView = rootView.findViewById(R.id.wordTextView)
        private val translationTextView: TextView = rootView.findViewById(R.id.translationTextView)

        init {
            // The animation is loaded by asset file name once per holder and reused on every later
            // bind of that holder.
            addWordAnimation.setAnimation("AnimationBookmark.json")
        }

        fun bind(item: FavoritesWordItem) {
            wordTextView.text = item.text

            // Listeners are reassigned on each bind, replacing the previous ones, because holders
            // are recycled across positions.
            wordButtonPlay.setOnClickListener {
                onPlayClicked()
            }

            wordButtonStop.setOnClickListener {
                onStopClicked()
            }

            if (showTranslation) {
                translationTextView.text = item.translation
            } else {
                translationTextView.text = item.description
            }

            // The reset keeps a recycled holder that was showing stop from carrying that state to
            // another item.
            showPlayButton()
            setViewState(item.isAdded)
        }

        fun showPlayButton() {
            wordButtonPlay.visibility = View.VISIBLE
            wordButtonStop.visibility = View.GONE
        }

        fun showStopButton() {
            wordButtonStop.visibility = View.VISIBLE
            wordButtonPlay.visibility = View.GONE
        }

        fun setViewState(isAdded: Boolean) {
            if (isAdded) {
                itemView.setBackgroundResource(R.drawable.bg_card_yellow_border)
                addWordAnimation.visibility = View.VISIBLE
                // Playback restarts whenever an added item is bound, so scrolling an added card
                // back into view replays the animation.
                addWordAnimation.playAnimation()
            } else {
                itemView.setBackgroundResource(R.drawable.bg_pronunciation_card)
                addWordAnimation.visibility = View.GONE
                addWordAnimation.cancelAnimation()
            }
        }
    }
}
