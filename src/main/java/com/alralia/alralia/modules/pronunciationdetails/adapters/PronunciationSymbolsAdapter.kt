/*
 * Lists transcription symbols in a RecyclerView, one text item per element, and colors each one by
 * its recognition state. Taps are reported by adapter position through onItemClicked. The adapter
 * keeps its own list, which setData replaces as a whole, so later changes to the caller's list do
 * not show until setData is called again.
 */
package com.alralia.alralia.modules.pronunciationdetails.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.pronunciationdetails.model.TranscriptionElementItem

class PronunciationSymbolsAdapter(private val onItemClicked: (index: Int) -> Unit):
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    private val data = ArrayList<TranscriptionElementItem>()

    inner class SymbolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val symbolTextView: TextView = itemView.findViewById(R.id.symbolTextView)

        fun bind(item: TranscriptionElementItem) {
            itemView.setOnClickListener {
                // The position is read when the click happens, not at bind time, so it follows
                // moves; for a detached holder it is RecyclerView.NO_POSITION (-1), and
                // onItemClicked receives that value as is.
                onItemClicked(bindingAdapterPosition)
            }

            symbolTextView.text = item.symb
            // This when covers every state with no else branch, so adding a RecognitionState value
            // will not compile until it gets a color here.
            symbolTextView.setTextColor(ContextCompat.getColor(itemView.context, when (item.recognitionState) {
                TranscriptionElementItem.RecognitionState.CORRECT -> R.color.warnings_green
                TranscriptionElementItem.RecognitionState.ERROR -> R.color.warnings_yellow
                TranscriptionElementItem.RecognitionState.INCORRECT -> R.color.warnings_red
                TranscriptionElementItem.RecognitionState.NONE -> R.color.text_label04
            }))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymbolViewHolder {
        return SymbolViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pronunciation_symbol_item, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates SymbolViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SymbolViewHolder).bind(data[position])
    }

    fun setData(data: ArrayList<TranscriptionElementItem>) {
        this.data.clear()
        this.data.addAll(data)
        // Rebinds every item without item animations, because the whole list may have changed.
        notifyDataSetChanged()
    }

}
