/*
 * Shows the introduction before a free speaking chat. setData fills in the title, the goal list
 * and an optional duration line. The close and continue buttons forward taps to listeners the host
 * registers. Listeners are read at tap time, so they can be set before or after setData, and a tap
 * with no listener does nothing.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.adapters.ChatGoalsAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

class FreeSpeakingStartScreen : ConstraintLayout {

    private val titleLabel: TextView
    private val closeButton: ImageButton
    private val continueButton: Button
    private val dialogDurationLabel: TextView
    private val dialogDurationText: TextView

    private val goalsRecyclerView: RecyclerView

    private var onCloseClickListener: (() -> Unit)? = null
    private var onContinueClickListener: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.free_speaking_start_screen, this)

        titleLabel = findViewById(R.id.titleLabel)
        closeButton = findViewById(R.id.closeButton)
        closeButton.setOnClickListener { onCloseClickListener?.invoke() }

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener { onContinueClickListener?.invoke() }

        dialogDurationLabel = findViewById(R.id.dialogDurationLabel)
        dialogDurationText = findViewById(R.id.dialogDurationText)

        // Found through rootView, which during construction is this view itself because it has no
        // parent yet.
        goalsRecyclerView = rootView.findViewById(R.id.goalsRecyclerView)
        goalsRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    fun setData(title: String, goals: List<ChatGoalItem>, chatDuration: Int) {
        titleLabel.text = title

        // Each call creates a new adapter, so repeated calls replace the previous adapter and its
        // items.
        val adapter = ChatGoalsAdapter(false)
        goalsRecyclerView.adapter = adapter
        adapter.submitList(goals)

        // A duration of 0 hides both the label and the value. Any other count picks the plural
        // form for that number and also passes it as the format argument; for example, 5 selects
        // the form for five and formats it with 5.
        if (chatDuration != 0) {
            dialogDurationText.text = resources.getQuantityString(R.plurals.common_plural_phrases, chatDuration, chatDuration)
            dialogDurationLabel.visibility = View.VISIBLE
            dialogDurationText.visibility = View.VISIBLE
        } else {
            dialogDurationLabel.visibility = View.GONE
            dialogDurationText.visibility = View.GONE
        }
    }

    fun onCloseClick(listener: () -> Unit) {
        onCloseClickListener = listener
    }

    fun onContinueClick(listener: () -> Unit) {
        onContinueClickListener = listener
    }
}
