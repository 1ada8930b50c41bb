/*
 * Shows a single header row holding the recognized text and the corrected text, plus a close
 * button that calls the caller's callback. All data is fixed at construction, so binding ignores
 * position and simply redraws both texts. The recognized text is styled with the mistake word
 * indices and a red colour resource through the project's setText extension, and the corrected
 * text with the improved indices and a green colour resource.
 */
package com.alralia.alralia.modules.grammardetails.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.networking.model.practice.WordIndex

class GrammarDetailsHeaderAdapter(
    private val recognizedText: String,
    private val correctedText: String,
    private val mistakeIndices: List<WordIndex>,
    private val improvedIndices: List<WordIndex>,
    private val onCloseClicked: () -> Unit
): RecyclerView.Adapter<GrammarDetailsHeaderAdapter.HeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarDetailsHeaderAdapter.HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grammar_details_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.bind()
    }

    /**
     * There is no list behind the header, so the count is always one.
     */
    override fun getItemCount() = 1

    inner class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val closeButton = itemView.findViewById<ImageButton>(R.id.closeButton)
        private val recognizedTextView = itemView.findViewById<TextView>(R.id.recognizedTextView)
        private val correctedTextView = itemView.findViewById<TextView>(R.id.correctedTextView)

        /**
         * The click listener is set once per holder rather than in bind, so rebinding never
         * attaches it again.
         */
        init {
            closeButton.setOnClickListener {
                onCloseClicked()
            }
        }

        fun bind() {
            recognizedTextView.setText(recognizedText, mistakeIndices, R.color.warnings_red)
            correctedTextView.setText(correctedText, improvedIndices, R.color.warnings_green)
        }
    }
}
