/*
 * Outputs the interactor sends toward the screen: close it or show an item.
 */
package com.alralia.alralia.modules.faqitem.presenter

import com.alralia.alralia.networking.model.faq.FaqItem

interface FaqItemPresenterInput {
    fun close()
    fun presentFaqItem(item: FaqItem)
}
