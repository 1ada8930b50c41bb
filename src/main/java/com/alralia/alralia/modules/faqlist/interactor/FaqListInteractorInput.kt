/*
 * Declares the calls the FAQ list screen makes into its interactor, from loading to sending
 * questions.
 */
package com.alralia.alralia.modules.faqlist.interactor

import com.alralia.alralia.networking.model.faq.FaqItem

interface FaqListInteractorInput {
    fun initialize()
    fun close()
    fun requestFaqItem(item: FaqItem)
    fun questionTextChanged(text: String)
    fun sendQuestion(text: String)
}
