/*
 * Binds a fixed list of pronunciation word cards. Each card shows the word and its transcription,
 * with each transcription element colored by its recognition state, plus play/stop buttons and a
 * favorites toggle. Clicks go out through the five constructor callbacks, which take no arguments
 * and so do not say which card was pressed. The items list is kept as given and never replaced
 * here. The owner of a holder can switch its buttons after binding through showPlayButton,
 * showStopButton and updateFavoritesButton, without a full rebind.
 */
package com.alralia.alralia.modules.pronunciationdetails.adapters

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.pronunciationdetails.model.PronunciationDetailsItem
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem

class PronunciationWordsAdapter(private val items: List<PronunciationDetailsItem>,
                                private val onPlayClicked: () -> Unit,
                                private val onStopClicked: () -> Unit,
                                private val onAddClicked: () -> Unit,
                                private val onRemoveClicked: () -> Unit)
    : RecyclerView.Adapter<PronunciationWordsAdapter.ViewHolder>() {

    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val favoritesButton: ImageButton = rootView.findViewById(R.id.favoritesButton)
        private val wordTextView: TextView = rootView.findViewById(R.id.phaseText)
        private val transcriptionTextView: TextView = rootView.findViewById(R.id.phaseTranscription)
        private val wordButtonPlay = rootView.findViewById<ImageButton>(R.id.wordButtonPlay)
        private val wordButtonStop = rootView.findViewById<ImageButton>(R.id.wordButtonStop)

        fun bind(item: PronunciationDetailsItem) {
            wordTextView.text = item.word
            transcriptionTextView.text = item.transcription

            applyRecognitionResults(item)

            wordButtonPlay.setOnClickListener { onPlayClicked() }
            wordButtonStop.setOnClickListener { onStopClicked() }

            // Hidden but still taking up space when favorites are unavailable
            favoritesButton.visibility = if (item.availableInFavorites) View.VISIBLE else View.INVISIBLE

            // A null favoriteId counts as not added, and it decides both the icon and whether the
            // button calls onAddClicked or onRemoveClicked.
            updateFavoritesButton(item.favoriteId != null)
        }

        private fun applyRecognitionResults(item: PronunciationDetailsItem) {
            val context = itemView.context ?: return

            val correctC = ContextCompat.getColor(context, R.color.warnings_green)
            val errorC = ContextCompat.getColor(context, R.color.warnings_yellow)
            val incorrectC = ContextCompat.getColor(context, R.color.warnings_red)
            val regularC = ContextCompat.getColor(context, R.color.text_label04)

            // The spannable covers only the transcription, which replaces the plain text set in
            // bind once the spans are applied.
            val spannable = SpannableString(item.transcription)

            item.transcriptionElements.forEach {
                val color = when (it.recognitionState) {
                    TranscriptionElementItem.RecognitionState.CORRECT -> correctC
                    TranscriptionElementItem.RecognitionState.ERROR -> errorC
                    TranscriptionElementItem.RecognitionState.INCORRECT -> incorrectC
                    TranscriptionElementItem.RecognitionState.NONE -> regularC
                }

                // Element indices are offsets into a larger text that starts at
                // transcriptionStartIndex. For example, with a start of 10, an element at 12..14
                // colors transcription characters 2 and 3, because the end is exclusive. An
                // out-of-range or reversed offset makes setSpan throw. That element then stays
                // uncolored and the others still apply.
                try {
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        it.startIndex - item.transcriptionStartIndex,
                        it.endIndex - item.transcriptionStartIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) { e.printStackTrace() }
            }

            // SPANNABLE keeps the colored spans on the text the view stores.
            transcriptionTextView.setText(spannable, TextView.BufferType.SPANNABLE)
        }

        /**
         * Only one of the two buttons is visible at a time; bind does not change their visibility,
         * so it stays as the last call here or in showStopButton left it.
         */
        fun showPlayButton() {
            wordButtonPlay.isVisible = true
            wordButtonStop.isVisible = false
        }

        fun showStopButton() {
            wordButtonStop.isVisible = true
            wordButtonPlay.isVisible = false

        }

        /**
         * Both the icon and the listener are replaced together, so after an add the button keeps
         * calling onAddClicked until this is called again with true.
         */
        fun updateFavoritesButton(isAdded: Boolean) {
            if (isAdded) {
                favoritesButton.setImageResource(R.drawable.ic_favorites_added_pronunciation_48)
                favoritesButton.setOnClickListener { onRemoveClicked() }
            } else {
                favoritesButton.setImageResource(R.drawable.ic_favorites_add_pronunciation_48)
                favoritesButton.setOnClickListener { onAddClicked() }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pronunciation_word_card, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
