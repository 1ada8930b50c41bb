/*
 * Display contract the FAQ list screen implements, covering loading, send-button state, items,
 * navigation and banners.
 */
package com.alralia.alralia.modules.faqlist.activity

import com.alralia.alralia.networking.model.faq.FaqItem

interface FaqListActivityInput {

	fun close()

	fun displayLoaderState(visible: Boolean)
	fun displaySendButtonState(enabled: Boolean)

	fun displayFaqItems(items: List<FaqItem>)
	fun displayFaqItem(item: FaqItem)

	fun displayGratitudeBanner()
}
