/*
 * Calls the presenter makes on the screen: close it or show one item.
 */
package com.alralia.alralia.modules.faqitem.activity

import com.alralia.alralia.networking.model.faq.FaqItem

interface FaqItemActivityInput {
    fun close()
    fun displayFaqItem(item: FaqItem)
}
