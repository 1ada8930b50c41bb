/*
 * Handles navigation from the FAQ list activity, which is held weakly so that routing cannot keep
 * a destroyed screen in memory.
 */
package com.alralia.alralia.modules.faqlist.router

import android.content.Intent

import com.alralia.alralia.modules.faqitem.activity.FaqItemActivity
import com.alralia.alralia.modules.faqlist.activity.FaqListActivity
import com.alralia.alralia.networking.model.faq.FaqItem

import java.lang.ref.WeakReference

class FaqListRouter(private val activity: WeakReference<FaqListActivity>) : FaqListRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openFaqItem(item: FaqItem) {
        val intent = Intent(activity.get(), FaqItemActivity::class.java).apply {
            // The opened item screen must read the item under this same key; putExtra only accepts
            // the item if FaqItem is Parcelable or Serializable.
            putExtra("FAQ_ITEM_EXTRA", item)
        }
        activity.get()?.startActivity(intent)
    }
}
