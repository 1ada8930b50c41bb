/*
 * A panel that inflates four UniqueWordsSpokenItem rows and fills them from one WordStatisticData
 * object. setData passes each category's amount and total to its matching row, and each row then
 * handles its own text and progress display.
 */
package com.alralia.alralia.modules.myprogress.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.alralia.alralia.R
import com.alralia.alralia.networking.model.progress.WordStatisticData

class UniqueWordsSpokenComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val phrasalVerbsItem: UniqueWordsSpokenItem
    private val advancedVocabularyItem: UniqueWordsSpokenItem
    private val slangItem: UniqueWordsSpokenItem
    private val idiomsItem: UniqueWordsSpokenItem

    init {

        LayoutInflater.from(context).inflate(R.layout.unique_words_spoken_component, this, true)

        phrasalVerbsItem = findViewById(R.id.phrasalVerbsItem)
        advancedVocabularyItem = findViewById(R.id.advancedVocabularyItem)
        slangItem = findViewById(R.id.slangItem)
        idiomsItem = findViewById(R.id.idiomsItem)
    }

    /**
     * Nothing is cached here: every call reads amount and totalAmount from all four categories and
     * overwrites every row. The order runs phrasal verbs, advanced vocabulary, slang, then idioms.
     */
    fun setData(data: WordStatisticData) {
        phrasalVerbsItem.setData(
            data.phrasalVerbs.amount,
            data.phrasalVerbs.totalAmount
        )
        advancedVocabularyItem.setData(
            data.advancedVocabulary.amount,
            data.advancedVocabulary.totalAmount
        )
        slangItem.setData(
            data.slang.amount,
            data.slang.totalAmount
        )
        idiomsItem.setData(
            data.idioms.amount,
            data.idioms.totalAmount
        )
    }
}
