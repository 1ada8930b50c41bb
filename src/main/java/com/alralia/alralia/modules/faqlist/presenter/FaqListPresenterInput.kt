/*
 * Presentation actions the FAQ list logic can request from its screen, implemented by a presenter
 * that relays them to the activity.
 */
package com.alralia.alralia.modules.faqlist.presenter

import com.alralia.alralia.networking.model.faq.FaqItem

interface FaqListPresenterInput {
    fun close()
    fun presentLoaderState(visible: Boolean)
    fun presentSendButtonState(enabled: Boolean)
    fun presentFaqItems(items: List<FaqItem>)
    fun presentFaqItem(item: FaqItem)
    fun presentGratitudeBanner()
}
