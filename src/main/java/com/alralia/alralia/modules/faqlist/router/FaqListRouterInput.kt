/*
 * Navigation operations the FAQ list needs: leaving the screen or opening one item.
 */
package com.alralia.alralia.modules.faqlist.router

import com.alralia.alralia.networking.model.faq.FaqItem

interface FaqListRouterInput {
    fun close()
    fun openFaqItem(item: FaqItem)
}
