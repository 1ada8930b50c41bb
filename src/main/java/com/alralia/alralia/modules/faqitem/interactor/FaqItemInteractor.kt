/*
 * Decides, once the screen starts, whether there is an FAQ item to show. With an item, it sends
 * two analytics events on an IO coroutine and passes the item to the presenter without waiting for
 * them. With a null item, it asks the presenter to close the screen.
 */
package com.alralia.alralia.modules.faqitem.interactor

import com.alralia.alralia.modules.faqitem.presenter.FaqItemPresenterInput
import com.alralia.alralia.networking.model.faq.FaqItem
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FaqItemInteractor(
        private val presenter: FaqItemPresenterInput,
        private val mixpanelAnalytics: MixpanelAnalyticsInput,
        private val internalAnalyticsV2: InternalAnalyticsV2Input,
        private val faqItem: FaqItem?) : FaqItemInteractorInput,
        CoroutineScope by MainScope() {

    override fun initialize() {
        if (faqItem != null) {
            launch(Dispatchers.IO) {
                mixpanelAnalytics.FAQ_TOPIC(faqItem.id)
                internalAnalyticsV2.faqTopicOpen(faqItem.id)
            }
            // This runs right after launch returns, so the display does not wait for the analytics
            // calls.
            presenter.presentFaqItem(faqItem)
        } else {
            close()
        }
    }

    override fun close() {
        presenter.close()
    }
}
